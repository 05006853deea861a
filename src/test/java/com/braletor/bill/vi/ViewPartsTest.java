/*
 * Checks two view parts under Robolectric: DivideLayout's grid placement and CircleDrawable's
 * painting. In the grid, visible children fill columns left to right with fixed gaps, and gone
 * children take no cell. The painting is read back pixel by pixel from a bitmap.
 */
package com.braletor.bill.vi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.braletor.bill.drawable.CircleDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewPartsTest {

    @Test
    public void divideLayoutPlacesVisibleChildrenInColumnsWithGaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DivideLayout layout = new DivideLayout(activity);
        layout.setColumn(2);
        layout.setColumnDivideSize(10);
        layout.setRowDivideSize(5);
        layout.setPadding(10, 10, 10, 0);
        List<String> cells = new ArrayList<>();
        // Records the row and column of each child the layout places, so the list shows which
        // cells the visible children get.
        layout.setLayoutChildrenListener((child, row, column) -> cells.add(row + "," + column));
        View[] children = new View[4];
        for (int i = 0; i < children.length; i++) {
            children[i] = new View(activity);
            layout.addView(children[i], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
        }
        // With the second child gone, the third takes cell 0,1 and the fourth starts row 1, as the
        // positions below confirm.
        children[1].setVisibility(View.GONE);

        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 200);

        // (300 - 20 - 10) / 2
        assertEquals(135, children[0].getWidth());
        assertEquals(10, children[0].getLeft());
        assertEquals(10, children[0].getTop());
        // The second column starts after the left padding, one column width and the column gap: 10
        // + 135 + 10 = 155.
        assertEquals(10 + 135 + 10, children[2].getLeft());
        assertEquals(10, children[2].getTop());
        assertEquals(10, children[3].getLeft());
        // Row 1 starts after the top padding, the 40-pixel child height and the row gap: 10 + 40 +
        // 5 = 55.
        assertEquals(10 + 40 + 5, children[3].getTop());
        assertEquals(List.of("0,0", "0,1", "1,0"), cells);
    }

    /**
     * Native graphics mode makes the canvas really rasterize, so getPixel returns the painted
     * colours.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void roundedDrawablePaintsAllFourCornersRound() {
        CircleDrawable drawable = new CircleDrawable(0xFFFF0000, 20);
        Bitmap bitmap = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 100, 60);
        drawable.draw(new Canvas(bitmap));
        assertEquals(0xFFFF0000, bitmap.getPixel(50, 30));
        assertEquals(0xFFFF0000, bitmap.getPixel(50, 1));
        // The pixel one in from each corner must stay fully transparent (0) while the centre and
        // the top edge's midpoint are red, so the fill is cut away at all four corners rather than
        // covering the whole bounds.
        for (int[] corner : new int[][]{{1, 1}, {98, 1}, {98, 58}, {1, 58}}) {
            assertEquals(0, bitmap.getPixel(corner[0], corner[1]));
        }
    }
}
