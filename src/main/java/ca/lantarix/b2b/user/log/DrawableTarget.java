/*
 * Abstract Glide target specialized to Drawable, for subclasses to complete.
 */
package ca.lantarix.b2b.user.log;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.SimpleTarget;

abstract class DrawableTarget extends SimpleTarget<Drawable> {
}
