// Build step run by gmavenplus before compiling (see pom.xml). Maven can't resolve the androidx
// libraries itself: their POMs ask for artifacts as jars that are published only as AARs, and it
// puts no AAR on a class path. This script resolves the libraries named in the properties
// android.libraries and android.test.libraries with their dependencies (the versions managed in
// pom.xml win), puts each AAR's classes.jar on the class path, and links the app's and the AARs'
// resources with Debian's aapt into target/study.apk, with R classes for the libraries' packages,
// for Robolectric to load through com/android/tools/test_config.properties.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.DefaultRepositorySystemSession
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest

def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')
aarDir.mkdirs()
def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repositories = project.remoteProjectRepositories
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def coordinates = { String property -> (project.properties[property] ?: '').trim().split(/\s+/).findAll() }
def managed = project.dependencyManagement.dependencies.collectMany { d ->
    ['jar', 'aar'].collect { new Dependency(new DefaultArtifact(d.groupId, d.artifactId, it, d.version), d.scope ?: 'compile') }
}
def present = project.artifacts.collect { "${it.groupId}:${it.artifactId}".toString() } as Set
present << 'org.jetbrains.kotlin:kotlin-stdlib-common'

def resDirs = []
def packages = []
// Takes an AAR's classes.jar for the class path, and its resources for aapt.
def unpack = { String groupId, String artifactId, String version, File aar ->
    def name = "${groupId}-${artifactId}-${version}"
    def classes = new File(aarDir, name + '.jar')
    def res = new File(aarDir, name + '-res')
    def zip = new ZipFile(aar)
    try {
        if (!classes.exists()) {
            def entry = zip.getEntry('classes.jar')
            classes.bytes = entry ? zip.getInputStream(entry).bytes : new byte[0]
        }
        zip.entries().findAll { !it.directory && it.name.startsWith('res/') }.each { entry ->
            def out = new File(res, entry.name.substring(4))
            out.parentFile.mkdirs()
            out.bytes = zip.getInputStream(entry).bytes
            // Debian's aapt knows ids only in their long form, and the framework's attributes up to API 29.
            if (entry.name.startsWith('res/values')) {
                out.text = out.text.replace('<id name=', '<item type="id" name=').replace('<attr name="android:lStar"/>', '')
            }
        }
        def rTxt = zip.getEntry('R.txt')
        if (rTxt && zip.getInputStream(rTxt).text.trim()) {
            def manifest = zip.getInputStream(zip.getEntry('AndroidManifest.xml')).text
            packages << (manifest =~ /package="([^"]+)"/)[0][1]
            if (res.directory) resDirs << res
        }
    } finally {
        zip.close()
    }
    classes
}
// Maven leaves the AARs that plain dependencies ask for (Robolectric's androidx.test ones) off the class path.
def artifacts = new LinkedHashSet(project.artifacts.collect { artifact ->
    if (artifact.type != 'aar') return artifact
    def jar = new org.apache.maven.artifact.DefaultArtifact(artifact.groupId, artifact.artifactId, artifact.version, artifact.scope, 'jar', null, jarHandler)
    jar.file = unpack(artifact.groupId, artifact.artifactId, artifact.version, artifact.file)
    jar
})
[compile: 'android.libraries', test: 'android.test.libraries'].each { scope, property ->
    def request = new CollectRequest()
    request.repositories = repositories
    request.managedDependencies = managed
    coordinates(property).each { c ->
        def (g, a, v) = c.split(':')
        request.addDependency(new Dependency(new DefaultArtifact(g, a, 'aar', v), 'compile'))
    }
    // The whole graph, and of each library its highest version: Maven's nearest one may be too old.
    def rawSession = new DefaultRepositorySystemSession(repoSession)
    rawSession.dependencyGraphTransformer = null
    def chosen = [:]
    def seen = Collections.newSetFromMap(new IdentityHashMap())
    def walk
    walk = { node ->
        node.children.each { child ->
            if (!seen.add(child)) return
            def a = child.artifact
            def key = "${a.groupId}:${a.artifactId}".toString()
            if (child.dependency.scope != 'test' && !(key in present) &&
                    (!chosen[key] || new ComparableVersion(a.version) > new ComparableVersion(chosen[key].version))) {
                chosen[key] = a
            }
            walk(child)
        }
    }
    walk(system.collectDependencies(rawSession, request).root)
    present.addAll(chosen.keySet())
    chosen.values().each { a ->
        def file = ['aar', 'jar'].sort { it != a.extension }.findResult { extension ->
            try {
                system.resolveArtifact(repoSession, new ArtifactRequest(
                        new DefaultArtifact(a.groupId, a.artifactId, extension, a.version), repositories, null)).artifact.file
            } catch (org.eclipse.aether.resolution.ArtifactResolutionException ignored) {
                null
            }
        }
        if (file == null) throw new IllegalStateException("cannot resolve ${a}")
        if (file.name.endsWith('.aar')) file = unpack(a.groupId, a.artifactId, a.version, file)
        def artifact = new org.apache.maven.artifact.DefaultArtifact(a.groupId, a.artifactId, a.version, scope, 'jar', null, jarHandler)
        artifact.file = file
        artifacts << artifact
    }
}
// Maven filters these by scope again for each later plugin.
project.resolvedArtifacts = artifacts

def generated = new File(target, 'generated-sources/r')
generated.mkdirs()
def command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', "${project.basedir}/src/main/AndroidManifest.xml",
               '-S', "${project.basedir}/src/main/res"]
resDirs.each { command += ['-S', it.path] }
command += ['-I', project.properties['framework.res'], '-F', new File(target, 'study.apk').path,
            '-J', generated.path, '--extra-packages', packages.unique().join(':')]
def process = command.execute()
def output = new StringBuffer()
process.consumeProcessOutput(output, output)
if (process.waitFor() != 0) throw new IllegalStateException('aapt failed:\n' + output)
// The app's own R.java is kept in src/main/java with its pinned ids.
new File(generated, 'com/evtetec/study/R.java').delete()
project.addCompileSourceRoot(generated.path)

def config = new File(project.build.outputDirectory, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${project.basedir}/src/main/AndroidManifest.xml
android_resource_apk=${new File(target, 'study.apk').path}
android_custom_package=com.evtetec.study
"""
