/*
 * Stand-in for the option picker library the app calls as com.bigkoo.a.* (not served). Own code
 * written from the callers (VerifyActivity): a dialog with one list of options, or two where the
 * second list holds the sub-options of the option picked in the first. Options are shown by their
 * toString(). The confirm button reports the picked indexes to the listener; the first option of
 * each list is picked at the start.
 */
package com.bigkoo.a.f;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.a.b.a_2;

import java.util.ArrayList;
import java.util.List;

public class b_2<T> {
    private final a_2 options;
    private String title;
    private List<T> options1 = new ArrayList<T>();
    private List<List<T>> options2;
    private int picked1;
    private int picked2;

    public b_2(a_2 options) {
        this.options = options;
        this.title = options.title;
    }

    /** Title of the dialog. */
    public void a(String title) {
        this.title = title;
    }

    /** One list of options. */
    public void a(List<T> options1) {
        a(options1, null);
    }

    /** Options, and for each of them the list of its sub-options. */
    public void a(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    /** Shows the picker. */
    public void d() {
        picked1 = 0;
        picked2 = 0;
        final LinearLayout content = new LinearLayout(options.context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240,
                options.context.getResources().getDisplayMetrics());

        final ListView first = newList(content, height);
        first.setAdapter(newAdapter(options1));
        first.setItemChecked(0, true);
        if (options2 != null) {
            final ListView second = newList(content, height);
            second.setAdapter(newAdapter(subOptions(0)));
            second.setItemChecked(0, true);
            first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    picked1 = position;
                    picked2 = 0;
                    second.setAdapter(newAdapter(subOptions(position)));
                    second.setItemChecked(0, true);
                }
            });
            second.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    picked2 = position;
                }
            });
        } else {
            first.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    picked1 = position;
                }
            });
        }

        new AlertDialog.Builder(options.context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (options1.isEmpty()) {
                            return;
                        }
                        // The third index is always 0 here, because this stub takes at most two
                        // lists, while the library's picker can also take a third.
                        options.listener.a(picked1, picked2, 0, content);
                    }
                })
                .show();
    }

    private List<T> subOptions(int position) {
        if (position < options2.size() && options2.get(position) != null) {
            return options2.get(position);
        }
        return new ArrayList<T>();
    }

    private ListView newList(LinearLayout content, int height) {
        ListView list = new ListView(options.context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        if (options.dividerColor != 0) {
            list.setDivider(new ColorDrawable(options.dividerColor));
            list.setDividerHeight(1);
        }
        content.addView(list, new LinearLayout.LayoutParams(0, height, 1));
        return list;
    }

    private ArrayAdapter<T> newAdapter(List<T> items) {
        return new ArrayAdapter<T>(options.context,
                android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                if (options.textColor != 0) {
                    row.setTextColor(options.textColor);
                }
                if (options.textSize != 0) {
                    row.setTextSize(TypedValue.COMPLEX_UNIT_SP, options.textSize);
                }
                return row;
            }
        };
    }
}
