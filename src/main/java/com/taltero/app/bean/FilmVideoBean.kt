/*
 * Wraps an integer code and a message around a list of FilmVideoData items.
 */
package com.taltero.app.bean

data class FilmVideoBean(
    val code: Int,
    val `data`: List<FilmVideoData>,
    val message: String
)
