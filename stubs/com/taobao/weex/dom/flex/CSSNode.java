// stubs/: stand-in for the Weex engine (no JavaScript runs); a layout node: its measure function and laid-out size.
package com.taobao.weex.dom.flex;

public class CSSNode {

    public interface MeasureFunction {
        void measure(CSSNode node, float width, MeasureOutput measureOutput);
    }

    public final CSSStyle cssstyle = new CSSStyle();
    private MeasureFunction mMeasureFunction;
    private float mLayoutWidth;
    private float mLayoutHeight;

    public void setMeasureFunction(MeasureFunction measureFunction) {
        mMeasureFunction = measureFunction;
    }

    protected void dirty() {
    }

    /**
     * Stand-in of the flex layout of one node stretched across a parent that wide (Weex's default
     * alignment): as wide as the parent, as tall as its measure function says.
     */
    public void calculateLayout(float width) {
        float height = mLayoutHeight;
        if (mMeasureFunction != null) {
            MeasureOutput out = new MeasureOutput();
            mMeasureFunction.measure(this, width, out);
            height = out.height;
        }
        setLayout(width, height);
    }

    public void setLayout(float width, float height) {
        mLayoutWidth = width;
        mLayoutHeight = height;
    }

    public float getLayoutWidth() {
        return mLayoutWidth;
    }

    public float getLayoutHeight() {
        return mLayoutHeight;
    }
}
