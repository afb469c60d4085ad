// Stand-in for the RichPath library, written for this app: shows the vector drawable named by
// android:src and lets its named paths be trimmed.
package com.richpath;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.support.v4.graphics.PathParser;
import android.util.AttributeSet;
import android.view.View;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws the vector drawable given by android:src, scaled to fit and centred, keeping its aspect
 * ratio. The vector XML is parsed here: the viewport size and each path's name, data, stroke
 * colour, stroke width and fill colour (literal colours or colour references).
 */
public class RichPathView extends View {
    private static final String NS = "http://schemas.android.com/apk/res/android";
    private final List<RichPath> paths = new ArrayList<>();
    private float viewportWidth = 24f;
    private float viewportHeight = 24f;

    public RichPathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int src = attrs.getAttributeResourceValue(NS, "src", 0);
        if (src != 0) {
            load(src);
        }
    }

    /** Returns the path with that android:name, or null. */
    public RichPath findRichPathByName(String name) {
        for (RichPath path : paths) {
            if (name.equals(path.name)) {
                return path;
            }
        }
        return null;
    }

    private void load(int id) {
        XmlResourceParser parser = getResources().getXml(id);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(NS, "viewportWidth", 24f);
                    viewportHeight = parser.getAttributeFloatValue(NS, "viewportHeight", 24f);
                } else if ("path".equals(parser.getName())) {
                    paths.add(new RichPath(this, parser.getAttributeValue(NS, "name"),
                            PathParser.createPathFromPathData(parser.getAttributeValue(NS, "pathData")),
                            color(parser, "strokeColor"), parser.getAttributeFloatValue(NS, "strokeWidth", 0f),
                            color(parser, "fillColor")));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
    }

    /** A colour attribute: a reference is resolved, a literal read as is; 0 when absent. */
    private int color(XmlResourceParser parser, String name) {
        int ref = parser.getAttributeResourceValue(NS, name, 0);
        return ref != 0 ? getResources().getColor(ref) : parser.getAttributeIntValue(NS, name, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float scale = Math.min(width / viewportWidth, height / viewportHeight);
        canvas.save();
        canvas.translate(getPaddingLeft() + (width - viewportWidth * scale) / 2,
                getPaddingTop() + (height - viewportHeight * scale) / 2);
        canvas.scale(scale, scale);
        for (RichPath path : paths) {
            path.draw(canvas);
        }
        canvas.restore();
    }
}
