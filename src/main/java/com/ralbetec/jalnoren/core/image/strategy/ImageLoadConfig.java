/*
 * Immutable pair of resource ids for an image load: one shown while loading, one shown on failure.
 * Values are set on the Builder and copied at build(), so later Builder changes leave built
 * configs untouched.
 */
package com.ralbetec.jalnoren.core.image.strategy;

/**
 * Placeholder and error images of a load.
 */
public final class ImageLoadConfig {
    private final int placeHolderResId;
    private final int errorResId;

    private ImageLoadConfig(Builder builder) {
        placeHolderResId = builder.placeHolderResId;
        errorResId = builder.errorResId;
    }

    public int getPlaceHolderResId() {
        return placeHolderResId;
    }

    public int getErrorResId() {
        return errorResId;
    }

    public static final class Builder {
        /**
         * Unset ids stay 0.
         */
        private int placeHolderResId;
        private int errorResId;

        public Builder setPlaceHolderResId(int resId) {
            placeHolderResId = resId;
            return this;
        }

        public Builder setErrorResId(int resId) {
            errorResId = resId;
            return this;
        }

        public ImageLoadConfig build() {
            return new ImageLoadConfig(this);
        }
    }
}
