/*
 * Offers the prize's predefined notes as a list to pick from. The notes string from the PremioItem
 * is split into PremioNote rows and displayed through PremioNoteAdapter. Tapping a row with text
 * stores that text in the shared PremioParam and opens the summary screen with the param and the
 * prize. The list is filled and made clickable only when updateConnectionState leaves connected
 * set; otherwise the screen shows just the prize header.
 */
package it.nbf.sweetkissfidelity.premi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

import java.util.LinkedList;
import java.util.List;

public class PremioNoteListActivity extends FidelityBaseActivity {
    PremioParam param;
    PremioItem premio;
    private List<PremioNote> notes = new LinkedList<PremioNote>();
    /**
     * The row most recently tapped; it is read only inside the click listener.
     */
    private PremioNote selectedNote;

    @Override
    public void onBackHeaderButtonClick(View v) {
        super.onBackHeaderButtonClick(v);
        hideKeyboard();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premionotelist_layout);
        TextView lblDescrPremio = (TextView) findViewById(R.id.premionotelist_txtDescrPremio);
        TextView lblPuntiRichiesti = (TextView) findViewById(R.id.premionotelist_txtPunti);
        TextView lblNote = (TextView) findViewById(R.id.premionotelist_lblNote);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.premionotelist_Layout);
        ListView lst_notes = (ListView) findViewById(R.id.lst_notelist);
        // Starts the list empty before filling it from the prize's notes.
        notes.clear();
        param = PremioParam.getOrCreate(this);
        premio = getIntent().getParcelableExtra(PremioParam.EXTRA_PREMIO);
        setHeaderTitle(param.getTitleNoteList(this));
        applyBackgroundColor(mainLayout);

        setupBackButton();

        lblDescrPremio.setTextColor(getFc02Color());
        lblPuntiRichiesti.setTextColor(getFc02Color());
        lblNote.setTextColor(getFc02Color());

        AppUtility.setTextOrHide(lblDescrPremio, premio.getDescr());
        if (premio.getPoints().equals(""))
            lblPuntiRichiesti.setText("");
        else
            lblPuntiRichiesti.setText(getResources().getString(R.string.lbl_puntirichiesti) +" "+premio.getPoints());
        lblNote.setText(param.getNoteLabel(this));

        setupActionButton();

        updateConnectionState();
        // connected is base-class state refreshed by the call just above; when it is false the
        // list gets no adapter and no listener.
        if (connected) {
            try {
                // Notes are separated by either "|" or ";-;"
                String notesText = premio.getNotes();
                // Both separators are turned into ";-;" so one split handles either: "A|B;-;C"
                // becomes "A;-;B;-;C" and splits into A, B, C.
                notesText= notesText.replace("|",";-;");
                // The -1 limit keeps trailing empty pieces, so "A|" gives A and an empty entry,
                // and an empty notes string gives a single empty entry.
                String[] notelist = notesText.split(";-;",-1);
                if (notelist.length > 0) {
                    for (int j = 0; j < notelist.length; j++) {
                        // Every row is created with type "S", which is what the click test below
                        // requires.
                        notes.add(new PremioNote(notelist[j],"S"));
                    }
                    PremioNoteAdapter adapter = new PremioNoteAdapter(this, R.layout.premionotelistrow_layout,  notes);
                    lst_notes.setAdapter(adapter);

                    lst_notes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            selectedNote = (PremioNote) adapterView.getItemAtPosition(position);
                            // Empty entries, from an empty notes string or trailing separators,
                            // are shown but do nothing when tapped.
                            if (selectedNote.getType().equals("S") && !selectedNote.getText().equals("")) {
                                Intent intent = new Intent(PremioNoteListActivity.this, PremioRiepilogoActivity.class);
                                // This overwrites any earlier note in the shared param, including
                                // one typed on the free-text screen.
                                param.setNoteText(selectedNote.getText());
                                intent.putExtra(PremioParam.EXTRA_PARAM, param);
                                intent.putExtra(PremioParam.EXTRA_PREMIO, premio);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
            catch (Exception e) {
                // The adapter is set only after the loop, so a failure while building rows leaves
                // the list blank; the exception is logged.
                CrashLog.logException("SP_PremioNoteListAct", e);
            }
        }
    }
}
