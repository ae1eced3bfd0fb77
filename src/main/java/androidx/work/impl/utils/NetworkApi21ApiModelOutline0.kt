/*
 * Each top-level function forwards one call to a method of the view or service passed as its first
 * argument, returning that method's result unchanged. Nothing is stored between calls, so the
 * functions can be called in any order.
 */
package androidx.work.impl.utils

import android.animation.StateListAnimator
import android.app.Application
import android.app.job.JobParameters
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewOutlineProvider

import androidx.work.impl.background.systemjob.SystemJobService

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip

fun getStateListAnimator(appBarLayout: AppBarLayout): StateListAnimator? {
    return appBarLayout.getStateListAnimator()
}

fun getApplication(systemJobService: SystemJobService): Application? {
    return systemJobService.getApplication()
}

fun getApplicationContext(systemJobService: SystemJobService): Context? {
    return systemJobService.getApplicationContext()
}

fun getForeground(appBarLayout: AppBarLayout): Drawable? {
    return appBarLayout.getForeground()
}

fun getOutlineProvider(appBarLayout: AppBarLayout): ViewOutlineProvider? {
    return appBarLayout.getOutlineProvider()
}

/**
 * The flag is passed straight to JobService.jobFinished, where true asks the scheduler to
 * reschedule the job and false ends it.
 */
fun jobFinished(systemJobService: SystemJobService, jobParameters: JobParameters?, z: Boolean) {
    systemJobService.jobFinished(jobParameters, z)
}

fun setKeyboardNavigationCluster(appBarLayout: AppBarLayout, z: Boolean) {
    appBarLayout.setKeyboardNavigationCluster(z)
}

/**
 * The int is a packed ARGB color, handed through as given.
 */
fun setOutlineAmbientShadowColor(bottomAppBar: BottomAppBar, i: Int) {
    bottomAppBar.setOutlineAmbientShadowColor(i)
}

/**
 * With true, the card's drawing is clipped to the shape of its outline.
 */
fun setClipToOutline(materialCardView: MaterialCardView, z: Boolean) {
    materialCardView.setClipToOutline(z)
}

/**
 * Makes the chip rebuild its outline from its current provider, as needed after that provider
 * changes.
 */
fun invalidateOutline(chip: Chip) {
    chip.invalidateOutline()
}

fun setOutlineProvider(chip: Chip, viewOutlineProvider: ViewOutlineProvider?) {
    chip.setOutlineProvider(viewOutlineProvider)
}

fun setTouchscreenBlocksFocus(appBarLayout: AppBarLayout, z: Boolean) {
    appBarLayout.setTouchscreenBlocksFocus(z)
}

fun setOutlineSpotShadowColor(bottomAppBar: BottomAppBar, i: Int) {
    bottomAppBar.setOutlineSpotShadowColor(i)
}
