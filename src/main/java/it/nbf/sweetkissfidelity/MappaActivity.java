/*
 * Loads the points of sale block by block and draws them as labels in a plain area. The first
 * PDVLIST request asks for block 1, and each reply adds its stores to pdvs. While a reply ends
 * with an "N" placeholder, block goes up and the next block is asked for. Once the last block has
 * arrived, showMarkers makes one tappable label for each store whose coordinates parse, and tags
 * it with its 0..1 position. placeMarkers turns those fractions into pixels from the area's
 * current size, both right after building and on every layout change.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.PdvItem;
import it.nbf.sweetkissfidelity.applibrary.PdvListResponse;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Map of the points of sale (menu code "MAP"). No map engine: the stores of every PDVLIST block
 * are placed in a plain area by their latitude/longitude (north up, scaled to the stores' own
 * bounds); a tap on a store opens PdvDetailActivity.
 */
public class MappaActivity extends FidelityBaseActivity {

    /**
     * Stores kept from all blocks received so far, without the "N" placeholders; showMarkers reads
     * them only after the last block.
     */
    private final List<PdvItem> pdvs = new ArrayList<PdvItem>();
    /**
     * Block number sent as nbloc; it starts at 1 and goes up by one for each reply that ends with
     * a placeholder.
     */
    private int block = 1;
    private FrameLayout mapArea;
    private TextView emptyLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mappa_layout);

        mapArea = (FrameLayout) findViewById(R.id.mappa_area);
        emptyLabel = (TextView) findViewById(R.id.mappa_lblEmpty);
        emptyLabel.setTextColor(getFc02Color());

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getString(R.string.title_mappa));
        applyBackgroundColor((LinearLayout) findViewById(R.id.mappa_Layout));
        setupMenuButton();

        // Markers are placed again whenever the area gets its size or changes it.
        mapArea.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Before showMarkers has run the area has no children, so this does nothing.
                placeMarkers();
            }
        });

        updateConnectionState();
        // Offline, only the message appears and no request is made, so the area stays without
        // markers.
        if (connected) {
            loadBlock();
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }

    private void loadBlock() {
        List<RequestParam> params = new ArrayList<RequestParam>();
        params.add(new RequestParam("nbloc", String.valueOf(block)));
        new HostRequestTask(this, "PDVLIST", params).execute();
    }

    @Override
    public void onDocumentParsed(Boolean success, Document xml, String operation, String errorText) {
        try {
            // A failed request ends the block loop: the stores already received are not drawn.
            if (!success) {
                AppUtility.showMessage(this, errorText);
                return;
            }
            PdvListResponse response = new PdvListResponse(xml, this);
            if (!response.isSuccess()) {
                // PdvListResponse has already shown the host or application message.
                return;
            }
            // Example: block 1 gives 20 stores and an "N" row, so block becomes 2 and loads again;
            // block 2 gives 5 stores and no "N", so 25 markers are built.
            boolean more = false;
            for (PdvItem pdv : response.getPdvs()) {
                if (pdv.getType().equals("N")) {
                    more = true;
                } else {
                    pdvs.add(pdv);
                }
            }
            // The trailing "N" placeholder means further blocks: the map wants every store.
            if (more) {
                block++;
                loadBlock();
            } else {
                showMarkers();
            }
        } catch (Exception ex) {
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
            CrashLog.logException("SP_MappaAct", ex);
        }
    }

    private void showMarkers() {
        mapArea.removeAllViews();
        List<PdvItem> placed = new ArrayList<PdvItem>();
        List<double[]> coords = new ArrayList<double[]>();
        // The max bounds start at -Double.MAX_VALUE, because Double.MIN_VALUE is the smallest
        // positive double, not the most negative.
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
        for (PdvItem pdv : pdvs) {
            // parseDouble throws on empty or non-numeric text and on null. The bounds and both
            // lists change only after both values parse, so placed and coords stay aligned index
            // by index.
            try {
                double lat = Double.parseDouble(pdv.getLatitude());
                double lon = Double.parseDouble(pdv.getLongitude());
                minLat = Math.min(minLat, lat);
                maxLat = Math.max(maxLat, lat);
                minLon = Math.min(minLon, lon);
                maxLon = Math.max(maxLon, lon);
                placed.add(pdv);
                coords.add(new double[]{lat, lon});
            } catch (Exception ex) {
                // a store without a position cannot be placed
            }
        }
        for (int i = 0; i < placed.size(); i++) {
            final PdvItem pdv = placed.get(i);
            double lat = coords.get(i)[0];
            double lon = coords.get(i)[1];
            // 0..1 across the bounds; a single store (or a line of them) sits in the middle.
            float x = maxLon > minLon ? (float) ((lon - minLon) / (maxLon - minLon)) : 0.5f;
            // Example: longitudes 9.0..9.4 and a store at 9.1 give x = 0.25; latitudes 45.0..45.5
            // and a store at 45.4 give y = 0.2, near the top because north is up.
            float y = maxLat > minLat ? (float) ((maxLat - lat) / (maxLat - minLat)) : 0.5f;

            TextView marker = new TextView(this);
            // Without a business name the store id is shown.
            marker.setText(pdv.getBusinessName().equals("") ? pdv.getId() : pdv.getBusinessName());
            marker.setTextColor(Color.WHITE);
            marker.setBackgroundColor(getBc02Color());
            marker.setPadding(8, 4, 8, 4);
            // placeMarkers reads this fraction back; removeAllViews above ensures every child of
            // the area carries such a tag.
            marker.setTag(new float[]{x, y});
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = PdvDetailActivity.intentFor(MappaActivity.this, pdv);
                    // With PREVACT "M", PdvDetailActivity's goBack only finishes, which returns to
                    // this map.
                    intent.putExtra("PREVACT", "M");
                    startActivity(intent);
                }
            });
            mapArea.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        // The empty label shows when no store had usable coordinates.
        emptyLabel.setVisibility(placed.isEmpty() ? View.VISIBLE : View.GONE);
        // Markers that are not measured yet report width 0, so this first pass uses the full free
        // space until the layout listener places them again.
        placeMarkers();
    }

    /**
     * Each marker moves by its fraction of the free space (area size minus marker size), so it
     * stays inside the area. Example: width 1000, marker 200, x 0.25 gives 200. Math.max keeps the
     * offset at 0 when the marker is larger than the area or the area has no size yet.
     */
    private void placeMarkers() {
        int width = mapArea.getWidth();
        int height = mapArea.getHeight();
        for (int i = 0; i < mapArea.getChildCount(); i++) {
            View marker = mapArea.getChildAt(i);
            float[] position = (float[]) marker.getTag();
            marker.setX(position[0] * Math.max(0, width - marker.getWidth()));
            marker.setY(position[1] * Math.max(0, height - marker.getHeight()));
        }
    }
}
