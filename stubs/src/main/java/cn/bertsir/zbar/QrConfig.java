// Stand-in for zbar's cn.bertsir.zbar.QrConfig: what the scan screen (QRActivity) shows.
package cn.bertsir.zbar;

public class QrConfig {
    String titleText = "", desText = "", openAlbumText = "";
    boolean showInput;

    public static class Builder {
        private final QrConfig config = new QrConfig();

        /** Title of the scan screen. */
        public Builder setTitleText(String text) {
            config.titleText = text;
            return this;
        }

        /** Hint under the picture. */
        public Builder setDesText(String text) {
            config.desText = text;
            return this;
        }

        /** Label of the button that picks a picture to decode. */
        public Builder setOpenAlbumText(String text) {
            config.openAlbumText = text;
            return this;
        }

        /** Shows the button that calls OnScanResultCallback.onOpenInputDialog. */
        public Builder setShowInput(boolean show) {
            config.showInput = show;
            return this;
        }

        public QrConfig create() {
            return config;
        }
    }
}
