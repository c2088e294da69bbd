/*
 * Replaces ListPreference's plain choice list with an ArrayAdapter over the entries, whose rows
 * each get a round swatch parsed from the matching entry value. Entries and entry values must
 * therefore have the same length, and every value must be a colour Color.parseColor accepts. The
 * click listener stores the tapped value the way the stock list does.
 */
package co.caldevo.library.mobile.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * ListPreference of colours: the entries are the colour names and the entry values their hex codes
 * ("#f80000"). Each row of the choice dialog shows a swatch of its colour before the name.
 */
public class ColorListPreference extends ListPreference {

    public ColorListPreference(Context context) {
        super(context);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        final CharSequence[] values = getEntryValues();
        // 24dp in pixels: on a density 2.0 screen this gives 48 px, and the padding after the
        // swatch is half of that, 24 px.
        final int swatchSize = (int) (24 * getContext().getResources().getDisplayMetrics().density);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(),
                android.R.layout.select_dialog_singlechoice, getEntries()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                GradientDrawable swatch = new GradientDrawable();
                swatch.setShape(GradientDrawable.OVAL);
                // An entry value that Color.parseColor cannot read throws IllegalArgumentException
                // while the row is being drawn.
                swatch.setColor(Color.parseColor(values[position].toString()));
                swatch.setBounds(0, 0, swatchSize, swatchSize);
                // setCompoundDrawables uses the bounds set just before it, which is why setBounds
                // must come first.
                row.setCompoundDrawables(swatch, null, null, null);
                row.setCompoundDrawablePadding(swatchSize / 2);
                return row;
            }
        };

        // Same as ListPreference's own list: a tap stores the value (if the change listener
        // accepts it) and closes the dialog.
        builder.setSingleChoiceItems(adapter, findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = values[which].toString();
                if (callChangeListener(value)) {
                    setValue(value);
                }
                dialog.dismiss();
            }
        });
    }
}
