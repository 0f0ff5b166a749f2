/*
 * Help menu built from a fixed two-row list that feeds both the adapter and the click listener.
 * The adapter draws each row's text and optional chevron. The listener opens
 * ByodInstructionsActivity only for the row whose text is help_menu_instructions.
 */
package posti.mobile.postimobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import posti.mobile.postimobile.BuildConfig;
import posti.mobile.postimobile.R;
import posti.mobile.postimobile.viewmodels.HelpMenuModel;

/**
 * The BYOD help menu. The row with a chevron opens the instructions screen; the version row is
 * text only.
 */
public class HelpMenuActivity extends BaseActivity {

    /**
     * Instructions row at position 0, version row at 1; Arrays.asList gives a fixed-size list, so
     * rows cannot be added or removed later.
     */
    private final List<HelpMenuModel> rows = Arrays.asList(
            new HelpMenuModel(R.string.help_menu_instructions, true),
            new HelpMenuModel(R.string.app_info_version, false)
    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_menu);

        ListView listView = findViewById(R.id.help_menu_list);
        listView.setAdapter(new ArrayAdapter<HelpMenuModel>(this, R.layout.help_menu_row, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so the text and the chevron visibility are both set on every
                // call to overwrite what the previous row left.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.help_menu_row, parent, false);
                HelpMenuModel model = getItem(position);

                TextView textView = row.findViewById(R.id.help_menu_row_text);
                // Only the version text has an argument; the others ignore it.
                textView.setText(getString(model.getTextResourceId(), BuildConfig.VERSION_NAME));
                row.findViewById(R.id.help_menu_row_chevron)
                        .setVisibility(model.isHasChevron() ? View.VISIBLE : View.GONE);
                return row;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Matched by text resource id rather than by position, so reordering the rows
                // keeps this working; tapping the version row does nothing.
                if (rows.get(position).getTextResourceId() == R.string.help_menu_instructions) {
                    // Started without a request code, so the RESULT_OK set by the instructions
                    // screen is not read here.
                    startActivity(new Intent(HelpMenuActivity.this, ByodInstructionsActivity.class));
                }
            }
        });
    }
}
