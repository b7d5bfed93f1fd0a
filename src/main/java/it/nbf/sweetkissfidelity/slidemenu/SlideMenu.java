/*
 * Builds a vertical layout holding one ListView of MenuEvent rows, which slides horizontally in
 * from the left and back out. init() has to run first: it creates the ListView and the adapter
 * that addItem and clearItems notify, and it wires taps so that choosing an enabled row hides the
 * menu and then hands that row's MenuEvent to the listener. The color setters only store values
 * that buildRow reads while building each row, so a change shows the next time the list redraws
 * its rows.
 */
package it.nbf.sweetkissfidelity.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The side menu placed in each menu-level screen's layout (id slideMenu_layout). It lists the
 * entries that FidelityBaseActivity adds, slides in and out on toggle(), and hands the tapped
 * entry to the listener. Rows with an empty code are category headers and can't be tapped.
 */
public class SlideMenu extends LinearLayout {

    /**
     * One menu row, and what the listener receives when it is tapped. position is the index of the
     * entry in the menu data.
     */
    public static class MenuEvent {
        public int position;
        public Drawable icon;
        public String label;
        public String code;
        public String type;
        public String group;
        public String description;
        public String title;
        public String param01;
        public String param02;
        public String param03;
        public String param04;
        public String param05;
        public String param06;
        public String id;
        public String color;

        /**
         * Both a null and an empty code make a header; a code of a single space is a normal entry.
         */
        boolean isCategory() {
            return code == null || code.equals("");
        }
    }

    /**
     * The ArrayAdapter is given this same list, so the adapter's getItem(position) and
     * items.get(position) in the click handler see the same rows. Any change still needs
     * notifyDataSetChanged() before the ListView shows it.
     */
    private final ArrayList<MenuEvent> items = new ArrayList<>();
    private ListView listView;
    private ArrayAdapter<MenuEvent> adapter;
    private SlideMenuListener listener;
    /**
     * Milliseconds for every slide animation; it stays 0 until init() stores the real value.
     */
    private int slideDuration;
    /**
     * These defaults apply until the matching setter runs; buildRow reads them again for every row
     * it builds.
     */
    private int itemTextColor = Color.BLACK;
    private int buttonColor = Color.WHITE;
    private int categoryTextColor = Color.BLACK;
    private int categoryIconColor = Color.BLACK;
    private int categoryBackgroundColor = Color.LTGRAY;
    private int selectionColor = Color.GRAY;

    public SlideMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the listener and the slide time in milliseconds. The rows come from addItem; the menu
     * resource holds no entries of its own.
     */
    public void init(Activity act, int menuResource, SlideMenuListener l, int durationMs) {
        this.listener = l;
        this.slideDuration = durationMs;
        setOrientation(VERTICAL);
        // Calling init() a second time replaces the old ListView instead of stacking another one,
        // while the items list, being final, carries over.
        removeAllViews();
        listView = new ListView(act);
        // Rows get no divider line; the row padding is what separates them.
        listView.setDivider(null);
        // Resource id 0 is never inflated, because getView is overridden and builds each row in
        // code.
        adapter = new ArrayAdapter<MenuEvent>(act, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored, so each call builds a fresh row using the current
                // colors.
                return buildRow(getItem(position));
            }

            @Override
            public boolean isEnabled(int position) {
                // Returning false for headers stops the ListView from highlighting them or
                // delivering their clicks, so onItemClick only ever gets real entries.
                return !getItem(position).isCategory();
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no header views, so the click position is the index into items.
                MenuEvent ev = items.get(position);
                // The menu closes even when no listener is set.
                hide();
                if (listener != null) {
                    listener.onSlideMenuItemSelected(ev);
                }
            }
        });
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private View buildRow(MenuEvent ev) {
        Context context = getContext();
        // 12 dp becomes pixels by screen density, then the fraction is cut off: at density 2.0
        // this gives 24 px of padding and, on the next line, a 64 px icon.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        if (ev.isCategory()) {
            row.setBackgroundColor(categoryBackgroundColor);
            text.setTextColor(categoryTextColor);
            // A header shows its group, while an entry shows its label.
            text.setText(ev.group);
        } else {
            StateListDrawable background = new StateListDrawable();
            // The pressed state is added first because a StateListDrawable takes the first set
            // that matches, and the empty set matches every state. In the other order the pressed
            // color would never show.
            background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(selectionColor));
            background.addState(new int[]{}, new ColorDrawable(buttonColor));
            row.setBackground(background);
            text.setTextColor(itemTextColor);
            text.setText(ev.label);
        }
        if (ev.icon != null) {
            ImageView icon = new ImageView(context);
            // mutate() gives this icon its own drawable state, so the tint doesn't spread to other
            // places that use the same drawable.
            Drawable drawable = ev.icon.mutate();
            // Entry icons take the entry text color, so icon and label match.
            drawable.setTint(ev.isCategory() ? categoryIconColor : itemTextColor);
            icon.setImageDrawable(drawable);
            row.addView(icon, new LayoutParams(iconSize, iconSize));
            // The text is only pushed away from the left edge when an icon sits before it.
            text.setPadding(padding, 0, 0, 0);
        }
        // With width 0 and weight 1 the text fills whatever width the icon leaves.
        row.addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
    }

    public void setButtonColor(int color) {
        buttonColor = color;
    }

    /**
     * Unlike the other setters, this one paints the view's own background straight away and
     * doesn't depend on a row rebuild.
     */
    public void setMenuBackgroundColor(int color) {
        setBackgroundColor(color);
    }

    public void setCategoryTextColor(int color) {
        categoryTextColor = color;
    }

    public void setCategoryIconColor(int color) {
        categoryIconColor = color;
    }

    public void setCategoryBackgroundColor(int color) {
        categoryBackgroundColor = color;
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
    }

    public void clearItems() {
        items.clear();
        adapter.notifyDataSetChanged();
    }

    public void addItem(MenuEvent ev) {
        items.add(ev);
        adapter.notifyDataSetChanged();
    }

    public void toggle() {
        // Any state other than VISIBLE, whether GONE or INVISIBLE, leads to show().
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // Bringing the menu to the front makes it draw above the other children of its parent.
        bringToFront();
        slide(-1f, 0f);
    }

    public void hide() {
        slide(0f, -1f);
        setVisibility(GONE);
    }

    private void slide(float fromX, float toX) {
        // RELATIVE_TO_SELF values are fractions of the menu's own width, so for a 280 px menu -1f
        // starts it at -280 px, fully off to the left. The Y offsets stay 0.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(slideDuration);
        startAnimation(animation);
    }
}
