package ca.lantarix.b2b.user.log;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * Declares no members; all behaviour comes from its parent.
 */
class DrawableTarget extends CustomTarget<Drawable> {
}
