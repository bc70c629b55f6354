/*
 * Holds one subject's display data: name, icon, colours and description.
 */
package com.evtetec.study.data

data class Subject(
    val id: String,
    val name: String,
    val icon: String,
    val color: String,
    val soft: String,
    val description: String
)
