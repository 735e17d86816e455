package pt.ctt.d2.courier.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import pt.ctt.d2.courier.R;

/**
 * Tab of the object popup: the label given as android:text in XML and a badge with the number of
 * objects left for that action.
 */
public class WaypointObjectActionTabButton extends LinearLayout {
    private final TextView countView;

    public WaypointObjectActionTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        TextView labelView = new TextView(context);
        labelView.setText(values.getText(0));
        values.recycle();
        addView(labelView);

        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        countView = new TextView(context);
        countView.setTextColor(Color.WHITE);
        countView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorSecondary));
        countView.setPadding(padding, 0, padding, 0);
        LayoutParams params =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        addView(countView, params);

        setTabSelected(false);
    }

    public void setCount(int count) {
        countView.setText(String.valueOf(count));
    }

    /**
     * A selected tab is drawn fully opaque, the others faded.
     */
    public void setTabSelected(boolean selected) {
        setSelected(selected);
        setAlpha(selected ? 1.0f : 0.5f);
    }
}
