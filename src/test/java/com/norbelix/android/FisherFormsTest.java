/*
 * Drives the add, edit and photo flows of the Fisherman's Log forms against the stub servers,
 * which every test resets and logs into first. Each flow opens a list or show page with
 * Robolectric, starts the form from it, fills the public view fields and saves. It then checks
 * three things: the row the stub API stored, the result handed back to the list, and a freshly
 * opened show page. Saves run asynchronously, so every step after a click waits with waitFor
 * instead of asserting at once. The last two tests cover the cases where validation errors or a
 * failed save keep the form open and store nothing.
 */
package com.norbelix.android;

import static com.norbelix.android.TestSupport.fisher;
import static com.norbelix.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.norbelix.android.classes.Utils;
import com.norbelix.android.dialogs.NewMontaturaDialog;
import com.norbelix.android.dialogs.NewSpecieDialog;
import com.norbelix.android.fishermanlog.BaseFormActivity;
import com.norbelix.android.fishermanlog.CattureFormActivity;
import com.norbelix.android.fishermanlog.CattureShowActivity;
import com.norbelix.android.fishermanlog.FishermanActivity;
import com.norbelix.android.fishermanlog.GiornateFormActivity;
import com.norbelix.android.fishermanlog.GiornateShowActivity;
import com.norbelix.android.fishermanlog.LuoghiFormActivity;
import com.norbelix.android.fishermanlog.LuoghiShowActivity;
import com.norbelix.android.fishermanlog.ProfiloFormActivity;
import com.norbelix.android.fishermanlog.api.ApiConfigs;
import com.norbelix.android.fishermanlog.api.bean.Luogo;
import com.norbelix.android.fragment.CattureFragment;
import com.norbelix.android.fragment.GiornateFragment;
import com.norbelix.android.fragment.LuoghiFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.FisherApi;
import stubs.server.StubServers;

/** I form del Fisherman's Log: aggiunta dal bottone della lista, modifica dalla pagina, foto, errori. */
@RunWith(RobolectricTestRunner.class)
public class FisherFormsTest {

    /**
     * Built once for the whole class by jpeg(). The same bytes are what the fake gallery returns
     * and what the photo URLs must serve back after upload.
     */
    private static final byte[] JPEG = jpeg();
    private String uid;

    @Before
    public void setUp() {
        StubServers.start();
        FisherApi.reset();
        // Kept so tests can pass the logged-in id to direct API calls such as the place creation
        // in the day test.
        uid = TestSupport.fisherLogin();
    }

    @After
    public void tearDown() {
        // A test can stop the stub servers, as the failed-save test does, so they are started
        // again here and the next test finds them running.
        StubServers.start();
    }

    /**
     * Encodes a blank 4x4 RGB image as JPEG in memory; an IOException becomes an AssertionError,
     * so class initialisation fails at once instead of leaving a null image.
     */
    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }

    private static <T extends Activity> T apri(Class<T> cls, Intent intent) {
        // setup() takes the activity through creation to resumed and visible, so its views and
        // first network requests exist when the caller gets it.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Il bottone "aggiungi" della lista (caricata) apre il form per risultato. */
    private static IntentForResult aggiungi(Activity lista) {
        // The adapter is set only once the first page has arrived, so clicking the add button
        // earlier could race with the list load.
        waitFor(() -> ((ListView) lista.findViewById(R.id.lista_fish)).getAdapter() != null);
        lista.findViewById(R.id.fab_btn).performClick();
        // The returned record carries the request intent, which salvaETorna needs to route the
        // form's result back under the same request.
        return shadowOf(lista).getNextStartedActivityForResult();
    }

    /** Il form salvato si chiude e la lista riceve il suo risultato: una riga in testa. */
    private static Object salvaETorna(BaseFormActivity form, Activity lista, IntentForResult add) {
        salva(form);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The form's own result intent is handed back through the list's shadow, as Android would
        // do when the form closes. The list must use it to insert the new item without reloading.
        shadowOf(lista).receiveResult(add.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        ListView righe = (ListView) lista.findViewById(R.id.lista_fish);
        // setUp resets the stub API, so every list starts empty; exactly one row therefore means
        // the saved item and nothing else.
        assertEquals(1, righe.getAdapter().getCount());
        return righe.getAdapter().getItem(0);
    }

    private static void salva(BaseFormActivity form) {
        form.findViewById(R.id.form_save).performClick();
        // Saving is an asynchronous upload; isFinishing turns true only after the server answered
        // and the form called finish.
        waitFor(form::isFinishing);
    }

    /** La pagina, a dati caricati, apre il form di modifica dal suo bottone. */
    private static <F extends BaseFormActivity> F modifica(Activity pagina, Class<F> cls) {
        pagina.findViewById(R.id.edit_floating).performClick();
        F form = apri(cls, shadowOf(pagina).getNextStartedActivity());
        // The show page closes itself when it opens the editor, so callers reopen a new page
        // afterwards instead of reusing this one.
        assertTrue(pagina.isFinishing());
        return form;
    }

    /** Sceglie una foto dalla galleria come l'utente. */
    private static void scegliFoto(BaseFormActivity form) {
        form.findViewById(R.id.foto_galleria).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The bytes are registered for this URI before the result is delivered, so when the form
        // opens the URI it reads JPEG.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(JPEG));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Toccando la foto della pagina lo zoom riceve IMAGE_BASE_PATH + nome, e il server la serve. */
    private static void fotoMostrata(Activity pagina, int id, Object nome) {
        pagina.findViewById(id).performClick();
        String url = shadowOf(pagina).getNextStartedActivity().getStringExtra("IMAGE");
        // The zoom activity must get the full image URL, built from the base path plus the file
        // name the server stored.
        assertEquals(ApiConfigs.IMAGE_BASE_PATH + nome, url);
        // Downloading that URL from the stub must give back exactly the picked bytes, which proves
        // the upload and the stored name match.
        assertArrayEquals(JPEG, TestSupport.get(url));
    }

    private static Map<String, Object> riga(String tabella) {
        // Fails unless the table holds exactly one row, so a duplicated insert is caught here too.
        assertEquals(1, FisherApi.rows(tabella).size());
        return FisherApi.rows(tabella).get(0);
    }

    @Test
    public void luogoAggiuntoDallaListaEModificatoDallaSuaPagina() {
        LuoghiFragment lista = apri(LuoghiFragment.class, new Intent());
        IntentForResult add = aggiungi(lista);
        LuoghiFormActivity form = apri(LuoghiFormActivity.class, add.intent);
        form.nome.setText("Lago di Bolsena");
        form.indirizzo.setText("Via del Porto 3");
        form.provincia.setText("VT");
        // Spinner position 2 is expected to be stored as fk_id_tipologia 2, as the assertion below
        // checks.
        form.tipologia.setSelection(2);
        scegliFoto(form);
        assertEquals("Lago di Bolsena", ((Luogo) salvaETorna(form, lista, add)).getNome());
        Map<String, Object> luogo = riga("luoghi");
        assertEquals(2, luogo.get("fk_id_tipologia"));
        // senza posizione dall'indirizzo le coordinate restano "0"
        assertEquals("0", luogo.get("latitude"));

        // Show pages take the id as a string extra, hence the concatenation with an empty string.
        Intent show = new Intent().putExtra("id_luogo", "" + luogo.get("id_luoghi"));
        LuoghiShowActivity pagina = apri(LuoghiShowActivity.class, show);
        waitFor(() -> testo(pagina, R.id.titolo).equals("Lago di Bolsena"));
        LuoghiFormActivity edit = modifica(pagina, LuoghiFormActivity.class);
        waitFor(() -> testo(edit, R.id.nome).equals("Lago di Bolsena"));
        // The editor must restore the stored type into the spinner, not reset it to the first
        // entry.
        assertEquals(2, edit.tipologia.getSelectedItemPosition());
        edit.nome.setText("Lago di Vico");
        salva(edit);

        LuoghiShowActivity dopo = apri(LuoghiShowActivity.class, show);
        waitFor(() -> testo(dopo, R.id.titolo).equals("Lago di Vico"));
        // Only the name was edited, so the address must survive the update unchanged.
        assertEquals("Via del Porto 3", testo(dopo, R.id.indirizzo));
        fotoMostrata(dopo, R.id.immagine, luogo.get("foto"));
    }

    @Test
    public void giornataAggiuntaDallaListaEModificataDallaSuaPagina() throws Exception {
        // A place is created directly through the API so the day form has one real place to
        // choose.
        fisher("luoghi_add_mine&id_usr=" + uid + "&nome=Fiume%20Po&fk_id_tipologia=1");
        GiornateFragment lista = apri(GiornateFragment.class, new Intent());
        IntentForResult add = aggiungi(lista);
        GiornateFormActivity form = apri(GiornateFormActivity.class, add.intent);
        // With one place stored the spinner holds two entries, and the place sits at position 1.
        waitFor(() -> form.luogo.getCount() == 2);
        form.data_giornata.setText("14/06/2015");
        form.luogo.setSelection(1);
        form.stagione.setSelection(1);
        scegliFoto(form);
        salvaETorna(form, lista, add);
        Map<String, Object> giornata = riga("giornate");

        Intent show = new Intent().putExtra("id_giornata", "" + giornata.get("id_giornate"));
        GiornateShowActivity pagina = apri(GiornateShowActivity.class, show);
        waitFor(() -> testo(pagina, R.id.luogo_name).equals("Fiume Po"));
        GiornateFormActivity edit = modifica(pagina, GiornateFormActivity.class);
        waitFor(() -> edit.luogo.getCount() == 2);
        assertEquals(1, edit.luogo.getSelectedItemPosition());
        edit.commento.setText("Giornata ventosa");
        salva(edit);

        GiornateShowActivity dopo = apri(GiornateShowActivity.class, show);
        waitFor(() -> testo(dopo, R.id.commento).equals("Giornata ventosa") && testo(dopo, R.id.luogo_name).equals("Fiume Po"));
        // The typed date 14/06/2015 must come back in long Italian form on the show page.
        assertTrue(testo(dopo, R.id.data_cattura).contains("14 giugno 2015"));
        fotoMostrata(dopo, R.id.aaaa2, giornata.get("foto_url"));
    }

    @Test
    public void catturaConNuoveSpecieEMontaturaPoiModificata() {
        CattureFragment lista = apri(CattureFragment.class, new Intent());
        IntentForResult add = aggiungi(lista);
        CattureFormActivity form = apri(CattureFormActivity.class, add.intent);
        waitFor(() -> form.specie.getAdapter() != null && form.montatura.getAdapter() != null);

        form.findViewById(R.id.add_specie).performClick();
        waitFor(() -> form.getFragmentManager().findFragmentByTag("NewSpecieDialog") != null);
        NewSpecieDialog specie = (NewSpecieDialog) form.getFragmentManager().findFragmentByTag("NewSpecieDialog");
        specie.nome.setText("Carpa regina");
        specie.save_btn.performClick();
        // A count of 1 proves the species saved from the dialog was added to the form's spinner.
        waitFor(() -> form.specie.getCount() == 1);

        form.findViewById(R.id.add_montatura).performClick();
        waitFor(() -> form.getFragmentManager().findFragmentByTag("NewMontaturaDialog") != null);
        NewMontaturaDialog mont = (NewMontaturaDialog) form.getFragmentManager().findFragmentByTag("NewMontaturaDialog");
        mont.nome.setText("Hair rig");
        mont.descrizione.setText("Boilie da 20 mm");
        mont.save_btn.performClick();
        // The new rig must be both added, giving two entries, and selected at position 1 before
        // the form is saved.
        waitFor(() -> form.montatura.getCount() == 2 && form.montatura.getSelectedItemPosition() == 1);

        // The weight is typed with a decimal comma; the server row must hold the number 7.5.
        form.peso.setText("7,5");
        scegliFoto(form);
        salvaETorna(form, lista, add);
        Map<String, Object> cattura = riga("catture");
        assertEquals(7.5, cattura.get("peso"));

        Intent show = new Intent().putExtra("id_cattura", "" + cattura.get("id_catture"));
        CattureShowActivity pagina = apri(CattureShowActivity.class, show);
        waitFor(() -> testo(pagina, R.id.specie_name).equals("Carpa regina"));
        assertEquals("Hair rig", testo(pagina, R.id.montatura_name));
        CattureFormActivity edit = modifica(pagina, CattureFormActivity.class);
        // The editor shows the stored weight with a dot and must reselect the same species and
        // rig.
        waitFor(() -> testo(edit, R.id.peso).equals("7.5") && edit.specie.getSelectedItemPosition() == 0
                && edit.montatura.getSelectedItemPosition() == 1);
        edit.peso.setText("9");
        salva(edit);

        CattureShowActivity dopo = apri(CattureShowActivity.class, show);
        waitFor(() -> testo(dopo, R.id.specie_name).equals("Carpa regina"));
        // Only the leading digit is checked, because the label adds a unit after the number.
        assertTrue(testo(dopo, R.id.peso_label).startsWith("9"));
        assertEquals("Hair rig", testo(dopo, R.id.montatura_name));
        fotoMostrata(dopo, R.id.aaaa2, cattura.get("foto"));
    }

    @Test
    public void profiloSalvatoSiVedeNelMenu() {
        FishermanActivity home = apri(FishermanActivity.class, new Intent());
        home.findViewById(R.id.sliding_menu_about_container).performClick();
        ProfiloFormActivity form = apri(ProfiloFormActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals("mario", form.username.getText().toString());
        form.username.setText("mario_pescatore");
        scegliFoto(form);
        salva(form);

        SharedPreferences prefs = form.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        // The stored photo name is read back from the app preferences under Utils.FOTO_APPUSER. It
        // must equal the user row's image_url and serve the picked bytes.
        String foto = prefs.getString(Utils.FOTO_APPUSER, "");
        assertEquals(foto, riga("utenti").get("image_url"));
        assertArrayEquals(JPEG, TestSupport.get(ApiConfigs.IMAGE_BASE_PATH + foto));
        // A new home activity must read the saved username into the side menu title.
        FishermanActivity dopo = apri(FishermanActivity.class, new Intent());
        assertEquals("mario_pescatore", testo(dopo, R.id.sliding_menu_blog_title));
    }

    @Test
    public void campoObbligatorioVuotoNonSalva() {
        GiornateFormActivity form = apri(GiornateFormActivity.class, new Intent());
        // An impossible date such as 31/02/2015 must be rejected with a field error, not rolled
        // over to March.
        form.data_giornata.setText("31/02/2015");
        form.findViewById(R.id.form_save).performClick();
        assertNotNull(form.data_giornata.getError());
        LuoghiFormActivity luogo = apri(LuoghiFormActivity.class, new Intent());
        luogo.findViewById(R.id.form_save).performClick();
        assertNotNull(luogo.nome.getError());
        assertEquals(luogo.getString(R.string.errors_present), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing() || luogo.isFinishing());
        // Neither invalid form may send anything, so both stub tables stay empty.
        assertTrue(FisherApi.rows("giornate").isEmpty() && FisherApi.rows("luoghi").isEmpty());
    }

    @Test
    public void salvataggioFallitoLasciaIlFormAperto() {
        LuoghiFormActivity form = apri(LuoghiFormActivity.class, new Intent());
        form.nome.setText("Lago di Garda");
        // una foto della galleria che si interrompe a meta' non viene tenuta
        form.findViewById(R.id.foto_galleria).performClick();
        IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/8");
        // The picked stream yields the first 100 JPEG bytes and then throws IOException, like a
        // read that breaks halfway.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new SequenceInputStream(new ByteArrayInputStream(JPEG, 0, 100), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("lettura interrotta");
            }
        }));
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(form.getString(R.string.errore_generico), ShadowToast.getTextOfLatestToast());
        // A partly read photo must not be kept for upload.
        assertNull(form.foto_jpeg);
        // With the servers stopped the save request fails, which is the case under test; tearDown
        // starts them again.
        StubServers.stop();
        form.findViewById(R.id.form_save).performClick();
        waitFor(() -> form.getString(R.string.errore_inserimento).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        // After the failed save the progress dialog must be dismissed and the form must stay open.
        assertFalse(form.loader.isShowing());
    }
}
