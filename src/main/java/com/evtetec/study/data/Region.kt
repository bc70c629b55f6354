/*
 * A province, city or district as RegionPicker uses it: the code it selects and stores, and the
 * name shown on its chip.
 */
package com.evtetec.study.data

data class Region(val code: String, val name: String)
