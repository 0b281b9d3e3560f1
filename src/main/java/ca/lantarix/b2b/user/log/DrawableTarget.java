package ca.lantarix.b2b.user.log;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.q.l.c_2;

/**
 * Declares no members; all behaviour comes from its parent.
 */
class DrawableTarget extends c_2<Drawable> {
}
