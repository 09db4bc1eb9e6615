/*
 * Shows the banner web layout and nothing else: no presenter, intent data or listeners.
 */
package com.taltero.app.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.taltero.app.R

class BannerWebActivity :AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_banner_web)
    }

}
