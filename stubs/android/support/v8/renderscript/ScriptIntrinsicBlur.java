// Stand-in for the support RenderScript blur intrinsic (see RenderScript): a separable Gaussian
// blur of the input allocation with the set radius (0 < radius <= 25), written to the output.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored in this stub; the support library's create throws for an element
     * other than 8-bit RGBA or 8-bit alpha.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f) {
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** Drops the input; nothing native is held. */
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation output) {
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0f;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2f * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = input.width, h = input.height;
        int[] rows = new int[w * h];
        pass(input.pixels, rows, w, h, kernel, r, 1, w);
        pass(rows, output.pixels, h, w, kernel, r, w, 1);
    }

    /** Blurs along one axis: `count` pixels a line, `step` apart, lines `lineStep` apart. */
    private static void pass(int[] src, int[] dst, int count, int lines, float[] kernel, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < count; i++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(count - 1, Math.max(0, i + k));
                    int c = src[base + j * step];
                    float weight = kernel[k + r];
                    a += weight * (c >>> 24);
                    red += weight * ((c >> 16) & 0xff);
                    g += weight * ((c >> 8) & 0xff);
                    b += weight * (c & 0xff);
                }
                dst[base + i * step] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
