#!/usr/bin/env python3
"""Stand-in for the study backend that the app's StudyApi talks to; not the real server.

A small working replacement written from the app's calls: users and tokens, practice sessions,
answer checking, scoring, points, streaks, leaderboards, word paging and regions, on the data
files in stubs/data. Everything lives in memory and starts again from those files on each start.

    python3 stubs/study_server.py PORT

It listens on 127.0.0.1:PORT and answers every path that ends in /api/study/<route>, whatever
prefix the app's server address carries.
"""
import json
import os
import re
import secrets
import sys
import threading
from datetime import date, timedelta
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


CATALOG = load("catalog.json")
QUESTIONS = {q["id"]: q for q in load("questions.json")}
WORDS = load("words.json")
PROVINCES = load("regions.json")
CITIES = {c["code"]: (c, p) for p in PROVINCES for c in p["cities"]}
DISTRICTS = {d["code"]: (d, c, p) for p in PROVINCES for c in p["cities"] for d in c["districts"]}
GRADES = {g["grade"]: g for g in CATALOG["grades"]}
SCOPES = {"district": "districtCode", "city": "cityCode", "province": "provinceCode", "national": None}


class ApiError(Exception):
    def __init__(self, status, message):
        super().__init__(message)
        self.status = status


class Store:
    """All users, tokens and practice sessions, guarded by one lock."""

    def __init__(self):
        self.lock = threading.Lock()
        self.users = {}
        self.tokens = {}
        self.sessions = {}
        for n, seed in enumerate(load("users.json")):
            user = self.new_user("seed-%d" % n)
            self.set_details(user, seed["nickname"], seed["grade"], None, None, seed["districtCode"])
            for h in seed["history"]:
                day = date.today() - timedelta(days=h["daysAgo"])
                user["history"].append({"id": secrets.token_hex(4), "subject": h["subject"], "mode": h["subject"],
                                        "total": h["total"], "correct": h["correct"],
                                        "pointsEarned": h["points"], "day": day.isoformat()})

    def new_user(self, device_id):
        user = {"id": "u%d" % (len(self.users) + 1), "deviceId": device_id, "history": []}
        self.users[user["id"]] = user
        return user

    @staticmethod
    def set_details(user, nickname, grade, province_code, city_code, district_code):
        if grade not in GRADES:
            raise ApiError(400, "不支持的年级：%s" % grade)
        if district_code not in DISTRICTS:
            raise ApiError(400, "未知的地区编码：%s" % district_code)
        district, city, province = DISTRICTS[district_code]
        if province_code not in (None, province["code"]) or city_code not in (None, city["code"]):
            raise ApiError(400, "地区编码不一致")
        if nickname.strip():
            user["nickname"] = nickname.strip()[:20]
        user.update(grade=grade, provinceCode=province["code"], provinceName=province["name"],
                    cityCode=city["code"], cityName=city["name"],
                    districtCode=district["code"], districtName=district["name"])


STORE = Store()


def week_start():
    today = date.today()
    return (today - timedelta(days=today.weekday())).isoformat()


def points(user, period="all"):
    since = week_start() if period == "week" else ""
    return sum(h["pointsEarned"] for h in user["history"] if h["day"] >= since)


def streak(user):
    days = {h["day"] for h in user["history"]}
    day, count = date.today(), 0
    if day.isoformat() not in days:
        day -= timedelta(days=1)
    while day.isoformat() in days:
        count += 1
        day -= timedelta(days=1)
    return count


def profile_json(user):
    keys = ("id", "nickname", "grade", "provinceCode", "provinceName", "cityCode", "cityName",
            "districtCode", "districtName")
    out = {k: user[k] for k in keys}
    out.update(gradeLabel=GRADES[user["grade"]]["label"], textbooks=CATALOG["textbooks"],
               textbookLabels=CATALOG["textbooks"], points=points(user), streak=streak(user))
    return out


def board(me, scope, period):
    """The users in me's scope, ranked by their points in period; ties keep the earlier sign-up first."""
    if scope not in SCOPES or period not in ("week", "all"):
        raise ApiError(400, "未知的榜单：%s / %s" % (scope, period))
    key = SCOPES[scope]
    members = [u for u in STORE.users.values() if "nickname" in u and (key is None or u[key] == me[key])]
    members.sort(key=lambda u: -points(u, period))
    rows = [{"rank": i + 1, "nickname": u["nickname"], "points": points(u, period),
             "districtName": u["districtName"], "cityName": u["cityName"], "grade": u["grade"],
             "isMe": u is me} for i, u in enumerate(members)]
    label = {"district": me["districtName"], "city": me["cityName"], "province": me["provinceName"]}.get(scope, "全国")
    return rows, label


def home_json(user):
    history = user["history"]
    today = date.today().isoformat()
    total = sum(h["total"] for h in history)
    rows, _ = board(user, "district", "week")
    return {"todayPoints": sum(h["pointsEarned"] for h in history if h["day"] == today),
            "weekPoints": points(user, "week"), "totalPoints": points(user), "streak": streak(user),
            "dailyGoal": 60, "sessionCount": len(history),
            "accuracy": round(100 * sum(h["correct"] for h in history) / total) if total else 0,
            "recent": [{k: h[k] for k in ("id", "subject", "mode", "total", "correct", "pointsEarned")}
                       for h in reversed(history[-5:])],
            "districtRank": next(r for r in rows if r["isMe"]), "districtTotal": len(rows)}


def normalize(text):
    return re.sub(r"\s+", " ", str(text)).strip().lower()


def bootstrap(_user, _query, _body):
    out = {k: CATALOG[k] for k in ("subjects", "modes", "practiceModules", "mathPoints", "mathTypes",
                                   "grades", "difficulties")}
    levels = [w["level"] for w in WORDS]
    out.update(wordBank={"total": len(WORDS), "primary": levels.count("primary"),
                         "junior": levels.count("junior"), "senior": levels.count("senior")},
               questionCount=len(QUESTIONS), ai={"configured": False, "provider": "", "model": ""},
               regions={"provinces": len(PROVINCES), "cities": len(CITIES), "districts": len(DISTRICTS)})
    return out


def auth(_user, _query, body):
    device_id = str(body.get("deviceId", "")).strip()
    if not device_id:
        raise ApiError(400, "缺少设备编号")
    user = next((u for u in STORE.users.values() if u["deviceId"] == device_id), None)
    details = {"nickname": "小跃同学"} if user is None or "nickname" not in user else {}
    candidate = dict(user or {"history": []}, **details)
    Store.set_details(candidate, str(body.get("nickname", "")), body.get("grade"), body.get("provinceCode"),
                      body.get("cityCode"), body.get("districtCode"))
    user = user or STORE.new_user(device_id)
    user.update({k: v for k, v in candidate.items() if k not in ("id", "deviceId", "history")})
    token = secrets.token_hex(16)
    STORE.tokens[token] = user["id"]
    return {"token": token, "profile": profile_json(user)}


def profile(user, _query, _body):
    return {"profile": profile_json(user), "home": home_json(user)}


def update_profile(user, _query, body):
    Store.set_details(user, str(body.get("nickname", "")), body.get("grade"), body.get("provinceCode"),
                      body.get("cityCode"), body.get("districtCode"))
    return {"profile": profile_json(user)}


def knowledge(_user, query, _body):
    grade = int(query.get("grade", "0") or 0)
    names = next((g["points"] for g in CATALOG["mathPoints"] if g["grade"] == grade), [])
    return {"subject": "math", "grade": grade, "textbookVersion": query.get("textbookVersion", ""),
            "items": [{"name": n} for n in names]}


def practice(user, _query, body):
    subject, mode = body.get("subject"), body.get("mode", "")
    difficulty, count = int(body.get("difficulty", 2)), int(body.get("count", 10))
    point = body.get("knowledgePoint", "")
    pool = [q for q in QUESTIONS.values() if q["subject"] == subject and (not point or q["knowledgePoint"] == point)]
    if not pool or count < 1:
        raise ApiError(400, "没有符合条件的题目")
    # The requested difficulty first, then the nearest ones, so a short bank still fills the set.
    pool.sort(key=lambda q: (abs(q["difficulty"] - difficulty), q["id"]))
    questions = pool[:count]
    module = next((m for m in CATALOG["practiceModules"] if m["id"] == body.get("module")), CATALOG["practiceModules"][0])
    mode_name = next((m["name"] for m in CATALOG["modes"] if m["id"] == mode), mode)
    session = {"id": secrets.token_hex(6), "subject": subject, "mode": mode, "modeName": mode_name,
               "module": module["id"], "moduleName": module["name"], "durationMin": module["durationMin"],
               "grade": user["grade"], "difficulty": difficulty, "total": len(questions), "engine": "rule-v1"}
    STORE.sessions[session["id"]] = dict(session, userId=user["id"], questionIds=[q["id"] for q in questions], checks={}, submitted=False)
    hidden = ("answer", "explanation", "knowledgePoint")
    return {"session": session, "questions": [dict({k: v for k, v in q.items() if k not in hidden},
                                                   answerLength=len(q["answer"]), source="local")
                                              for q in questions]}


def open_session(user, session_id):
    session = STORE.sessions.get(session_id)
    if session is None or session["userId"] != user["id"]:
        raise ApiError(404, "练习不存在")
    if session["submitted"]:
        raise ApiError(409, "这组练习已经提交过了")
    return session


def check(user, session_id, body):
    session = open_session(user, session_id)
    question_id = body.get("questionId")
    if question_id not in session["questionIds"]:
        raise ApiError(400, "题目不在这组练习中")
    if question_id in session["checks"]:
        return {"feedback": dict(session["checks"][question_id], locked=True)}
    question = QUESTIONS[question_id]
    feedback = {"questionId": question_id, "correct": normalize(body.get("answer", "")) == normalize(question["answer"]),
                "correctAnswer": question["answer"], "explanation": question["explanation"],
                "knowledgePoint": question["knowledgePoint"], "source": "local"}
    session["checks"][question_id] = feedback
    return {"feedback": dict(feedback, locked=False)}


def submit(user, session_id, body):
    session = open_session(user, session_id)
    given = {a.get("questionId"): str(a.get("answer", "")) for a in body.get("answers", []) if isinstance(a, dict)}
    review = []
    for question_id in session["questionIds"]:
        q = QUESTIONS[question_id]
        answer = given.get(question_id, "")
        review.append({"questionId": question_id, "type": q["type"], "stem": q["stem"], "prompt": q["prompt"],
                       "options": q.get("options", []), "userAnswer": answer, "answer": q["answer"],
                       "explanation": q["explanation"], "knowledgePoint": q["knowledgePoint"],
                       "isCorrect": normalize(answer) == normalize(q["answer"]), "source": "local"})
    total, correct = len(review), sum(r["isCorrect"] for r in review)
    answered = sum(1 for r in review if r["userAnswer"].strip())
    earned = correct * 10 * session["difficulty"] + (5 if answered == total else 0)
    session["submitted"] = True
    user["history"].append({"id": session["id"], "subject": session["subject"], "mode": session["mode"],
                            "total": total, "correct": correct, "pointsEarned": earned,
                            "day": date.today().isoformat()})
    ranks = []
    for scope in SCOPES:
        rows, label = board(user, scope, "week")
        ranks.append({"scope": scope, "period": "week", "label": label,
                      "rank": next(r["rank"] for r in rows if r["isMe"]), "total": len(rows)})
    accuracy = round(100 * correct / total)
    return {"result": {"sessionId": session["id"], "subject": session["subject"], "mode": session["mode"],
                       "modeName": session["modeName"], "total": total, "correct": correct, "answered": answered,
                       "accuracy": accuracy, "score": accuracy, "pointsEarned": earned,
                       "durationMs": int(body.get("durationMs", 0)), "streak": streak(user),
                       "review": review, "ranks": ranks}}


def leaderboard(user, query, _body):
    scope, period = query.get("scope", "district"), query.get("period", "week")
    rows, label = board(user, scope, period)
    limit = int(query.get("limit", "50") or 50)
    return {"leaderboard": {"scope": scope, "period": period, "scopeLabel": label, "total": len(rows),
                            "rows": rows[:limit], "me": next(r for r in rows if r["isMe"])}}


def words(_user, query, _body):
    level, tag = query.get("level", ""), query.get("tag", "")
    page, size = max(int(query.get("page", "1")), 1), max(int(query.get("pageSize", "30")), 1)
    found = [w for w in WORDS if (not level or w["level"] == level)
             and (not tag or tag in re.split(r"[,，]", w["tags"]))]
    levels = [w["level"] for w in WORDS]
    return {"items": found[(page - 1) * size:page * size], "total": len(found), "page": page,
            "counts": {"all": len(WORDS), "primary": levels.count("primary"),
                       "junior": levels.count("junior"), "senior": levels.count("senior")}}


def regions(_user, query, _body):
    if "city" in query:
        city = CITIES.get(query["city"])
        items = city[0]["districts"] if city else []
    elif "province" in query:
        items = next((p["cities"] for p in PROVINCES if p["code"] == query["province"]), [])
    else:
        items = PROVINCES
    return {"items": [{"code": r["code"], "name": r["name"]} for r in items]}


# (method, route pattern, handler, needs a token)
ROUTES = [
    ("GET", r"/bootstrap", bootstrap, False),
    ("POST", r"/auth", auth, False),
    ("GET", r"/profile", profile, True),
    ("PATCH", r"/profile", update_profile, True),
    ("GET", r"/knowledge", knowledge, True),
    ("POST", r"/practice", practice, True),
    ("POST", r"/practice/([^/]+)/check", check, True),
    ("POST", r"/practice/([^/]+)/submit", submit, True),
    ("GET", r"/leaderboard", leaderboard, True),
    ("GET", r"/words", words, True),
    ("GET", r"/regions", regions, False),
]


class Handler(BaseHTTPRequestHandler):
    def handle_api(self, method):
        try:
            url = urlsplit(self.path)
            if "/api/study/" not in url.path + "/":
                raise ApiError(404, "未知的接口")
            route = url.path[url.path.index("/api/study") + len("/api/study"):] or "/"
            query = {k: v[0] for k, v in parse_qs(url.query).items()}
            length = int(self.headers.get("Content-Length") or 0)
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
            if not isinstance(body, dict):
                raise ApiError(400, "请求体必须是 JSON 对象")
            for verb, pattern, handler, private in ROUTES:
                match = re.fullmatch(pattern, route.rstrip("/") or "/")
                if verb != method or not match:
                    continue
                with STORE.lock:
                    user = None
                    if private:
                        token = self.headers.get("Authorization", "").removeprefix("Bearer ").strip()
                        user = STORE.users.get(STORE.tokens.get(token, ""))
                        if user is None:
                            raise ApiError(401, "请先登录")
                    reply = handler(user, match.group(1) if match.groups() else query, body)
                return self.send(200, dict(reply, ok=True))
            raise ApiError(404, "未知的接口")
        except ApiError as e:
            self.send(e.status, {"ok": False, "error": str(e)})
        except (ValueError, TypeError) as e:
            self.send(400, {"ok": False, "error": "请求无效：%s" % e})

    def send(self, status, payload):
        data = json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.handle_api("GET")

    def do_POST(self):
        self.handle_api("POST")

    def do_PATCH(self):
        self.handle_api("PATCH")

    def log_message(self, *_args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("study server listening on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()
