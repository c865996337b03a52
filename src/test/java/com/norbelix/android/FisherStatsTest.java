/*
 * Robolectric tests that fill the stub fisher server with two places, two species, one rig, two
 * days and three catches, then open the statistics screen and check what each chart choice shows:
 * legend rows, line-chart labels or the empty-statistics message. Each test starts from a reset
 * server and a fresh login. Server replies arrive asynchronously, so helpers pick a chart through
 * the action_show_graph dialog and then poll until the description text matches before asserting.
 * One test also counts Volley requests still in flight, so a spinner change is not overtaken by
 * the reply to the spinner's first selection.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.fisher;
import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fragment.StatisticheFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;
import stubs.server.FisherApi;
import stubs.server.StubServers;

/** Le statistiche: grafici calcolati dal server sulle catture e giornate salvate dall'utente. */
@RunWith(RobolectricTestRunner.class)
public class FisherStatsTest {

    /**
     * User id from the login in setUp; salva appends it to every save call, so no data can be
     * added before setUp has run.
     */
    private String uid;

    @Before
    public void setUp() {
        StubServers.start();
        // The reset makes ids restart from 1, which the hard-coded foreign keys in dati depend on.
        FisherApi.reset();
        uid = TestSupport.fisherLogin();
    }

    @After
    public void tearDown() {
        StubServers.start();
    }

    private void salva(String azione) {
        // The test fails unless the reply has error 0; a reply without an error field reads as -1
        // and fails as well.
        assertEquals(0, fisher(azione + "&id_usr=" + uid).optInt("error", -1));
    }

    /** Dopo il reset gli id ripartono da 1: luoghi 1 Lago Trasimeno, 2 Fiume Tevere; specie 1 Carpa, 2 Luccio. */
    private void dati() {
        salva("luoghi_add_mine&nome=Lago%20Trasimeno");
        salva("luoghi_add_mine&nome=Fiume%20Tevere");
        salva("specie_add&nome=Carpa");
        salva("specie_add&nome=Luccio");
        salva("mont_add_mine&nome=Hair%20rig&descrizione=Boilie");
        salva("giornate_add_mine&data_giornata=14/06/2015&fk_id_luoghi=1");
        salva("giornate_add_mine&data_giornata=20/06/2015&fk_id_luoghi=2");
        // Every catch shares rig 1 and season 1, so the rig chart and the season chart each show a
        // single row holding all three fish.
        String c = "catture_add_mine&fk_id_montatura=1&fk_id_stagione=1";
        // Two catches of species 1 at place 1 on day 1 (5 + 3 = 8 kg) and one of species 2 at
        // place 2 on day 2 (1.65 kg) give the counts and per-day totals asserted below.
        salva(c + "&fk_id_specie=1&fk_id_luoghi=1&fk_id_giornate=1&peso=5");
        salva(c + "&fk_id_specie=1&fk_id_luoghi=1&fk_id_giornate=1&peso=3");
        salva(c + "&fk_id_specie=2&fk_id_luoghi=2&fk_id_giornate=2&peso=1.65");
    }

    private static StatisticheFragment apri(Intent intent) {
        return Robolectric.buildActivity(StatisticheFragment.class, intent).setup().get();
    }

    private static String testo(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        // Returns null when the view has no such id, so attendi can poll before the layout holds
        // the description.
        return t == null ? null : t.getText().toString();
    }

    /** Sceglie il grafico dal menu action_show_graph. */
    private static void scegli(StatisticheFragment s, int voce) {
        shadowOf(s).clickMenuItem(R.id.action_show_graph);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // voce is the position in the dialog list; these tests use 1 species, 2 place, 3 species
        // by place, 4 season and 6 weight per day.
        shadowOf(menu).clickOnItem(voce);
    }

    private static void attendi(StatisticheFragment s, String descrizione) {
        // Assertions made before the description changes would read the previous chart, because
        // the data is loaded after the screen opens.
        waitFor(() -> descrizione.equals(testo(s.getWindow().getDecorView(), R.id.description)));
    }

    private static List<String> legenda(StatisticheFragment s) {
        ViewGroup sto = (ViewGroup) s.findViewById(R.id.sto);
        List<String> righe = new ArrayList<String>();
        for (int i = 0; i < sto.getChildCount(); i++) {
            righe.add(testo(sto.getChildAt(i), R.id.testo));
        }
        return righe;
    }

    /** Tocca un punto del grafico a linee: il testo compare sotto il grafico. */
    private static String tocca(StatisticheFragment s, int punto) {
        ((LineChartView) s.findViewById(R.id.chart)).selectValue(new SelectedValue(0, punto, SelectedValue.SelectedValueType.NONE));
        // The selected point's text is read from the label view, not from the chart itself.
        return testo(s.getWindow().getDecorView(), R.id.label);
    }

    @Test
    public void graficiATortaPerMontaturaSpecieLuogoStagione() {
        dati();
        StatisticheFragment s = apri(new Intent());
        attendi(s, "Grafico delle catture per montatura");
        // All three catches use the same rig, so there is one row with 3 fish.
        assertEquals(Arrays.asList("3 pesci con Hair rig"), legenda(s));
        scegli(s, 1);
        attendi(s, "Grafico delle catture per specie");
        assertEquals(Arrays.asList("2x Carpa", "1x Luccio"), legenda(s));
        scegli(s, 2);
        attendi(s, "Grafico delle catture per luogo");
        assertEquals(Arrays.asList("2 pesci a Lago Trasimeno", "1 pesci a Fiume Tevere"), legenda(s));
        scegli(s, 4);
        attendi(s, "Grafico delle catture per stagione");
        assertEquals(Arrays.asList("3 pesci in Estate"), legenda(s));
    }

    @Test
    public void dalGraficoDellaHomeAlleLineePerGiornata() {
        dati();
        FishermanActivity home = Robolectric.buildActivity(FishermanActivity.class).setup().get();
        home.findViewById(R.id.chart).performClick();
        // The intent started by the home chart is passed on, so the screen opens on the per-day
        // line chart and not on the default rig chart.
        StatisticheFragment s = apri(shadowOf(home).getNextStartedActivity());
        attendi(s, "Andamento delle catture per giornata");
        assertEquals("2 pesci catturati il 14 giugno 2015", tocca(s, 0));
        // Day 2 has a single catch, and the label switches to the singular wording.
        assertEquals("1 pesce catturato il 20 giugno 2015", tocca(s, 1));
        scegli(s, 6);
        attendi(s, "Andamento del peso totale per giornata");
        // Day 1 totals 5 + 3 = 8 kg.
        assertEquals("8 KG di pesce pescato il 14 giugno 2015", tocca(s, 0));
        assertEquals("1.65 KG di pesce pescato il 20 giugno 2015", tocca(s, 1));
        // The plotted y value of point 1 must be the raw 1.65 weight, not only the label text.
        assertEquals(1.65f, ((LineChartView) s.findViewById(R.id.chart)).getLineChartData().getLines().get(0).getValues().get(1).getY(), 0.001f);
    }

    @Test
    public void loSpinnerDeiLuoghiCambiaIlGrafico() {
        dati();
        StatisticheFragment s = apri(new Intent());
        attendi(s, "Grafico delle catture per montatura");
        // The counter goes up when a request is queued and down when it finishes. It is attached
        // after the first chart has loaded, so it only sees later requests.
        AtomicInteger inVolo = new AtomicInteger();
        s.queue.addRequestEventListener((richiesta, evento) -> {
            if (evento == RequestQueue.RequestEvent.REQUEST_QUEUED) inVolo.incrementAndGet();
            if (evento == RequestQueue.RequestEvent.REQUEST_FINISHED) inVolo.decrementAndGet();
        });
        scegli(s, 3);
        attendi(s, "Grafico delle specie per luogo");
        Spinner luoghi = (Spinner) s.findViewById(R.id.nome_luogo);
        // i luoghi arrivano dal piu' recente
        assertEquals("Fiume Tevere", luoghi.getAdapter().getItem(0));
        assertEquals(Arrays.asList("Luccio"), legenda(s));
        // al layout lo spinner annuncia anche la prima scelta: la sua risposta arriva prima del cambio
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> inVolo.get() == 0);
        // Places are listed newest first, so index 1 is Lago Trasimeno.
        luoghi.setSelection(1);
        waitFor(() -> legenda(s).equals(Arrays.asList("Carpa")));
        assertEquals("Lago Trasimeno", s.luogo_nome);
    }

    private static boolean messaggioVuoto(View contenitore) {
        ViewGroup c = (ViewGroup) contenitore;
        // The expected text is read from the error layout itself rather than written out here.
        String vuoto = ((TextView) LayoutInflater.from(c.getContext()).inflate(R.layout.content_error_stats, null)).getText().toString();
        // True only when the container holds exactly one TextView that shows that text.
        return c.getChildCount() == 1 && c.getChildAt(0) instanceof TextView && vuoto.equals(((TextView) c.getChildAt(0)).getText().toString());
    }

    @Test
    public void senzaCattureSiVedeIlMessaggioDelleStatisticheVuote() {
        // A place exists but there are no catches, so every chart should fall back to the message.
        salva("luoghi_add_mine&nome=Lago%20Trasimeno");
        StatisticheFragment s = apri(new Intent());
        waitFor(() -> messaggioVuoto(s.findViewById(R.id.main_cnt)));
        scegli(s, 3);
        // luoghi_graph_container stays null until the species-by-place view is built, so it is
        // checked before use.
        waitFor(() -> s.luoghi_graph_container != null && messaggioVuoto(s.luoghi_graph_container));
        assertEquals("Lago Trasimeno", ((Spinner) s.findViewById(R.id.nome_luogo)).getSelectedItem());
    }
}
