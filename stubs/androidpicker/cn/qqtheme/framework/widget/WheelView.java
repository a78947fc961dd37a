// Stand-in for AndroidPicker's (cn.qqtheme.framework, no registry here serves it) WheelView: only its divider style.
package cn.qqtheme.framework.widget;

public class WheelView {
    public static class DividerConfig {
        int color = 0xFF83CDE6;
        int alpha = 220;
        float ratio = 0.1f;

        public DividerConfig setColor(int color) {
            this.color = color;
            return this;
        }

        public DividerConfig setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public DividerConfig setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }
    }
}
