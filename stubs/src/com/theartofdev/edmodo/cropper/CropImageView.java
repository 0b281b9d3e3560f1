// Small replacement for Android-Image-Cropper's CropImageView (not served by the registry): the app
// uses no crop view, only these nested types - the guideline setting and the crop result.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public final class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }

    /**
     * This stub has no isSuccessful, bitmap, crop rectangle or rotation, which the library's
     * CropResult has; only the Uris and the error are kept.
     */
    public static class CropResult {
        private final Uri originalUri;
        private final Uri uri;
        private final Exception error;

        CropResult(Uri originalUri, Uri uri, Exception error) {
            this.originalUri = originalUri;
            this.uri = uri;
            this.error = error;
        }

        /** The picked image. */
        public Uri getOriginalUri() {
            return originalUri;
        }

        /** Where the cropped image was written, or null on error. */
        public Uri getUri() {
            return uri;
        }

        /** Why cropping failed, or null. */
        public Exception getError() {
            return error;
        }
    }
}
