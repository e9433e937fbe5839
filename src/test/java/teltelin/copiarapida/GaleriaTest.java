/*
 * Drives the Galeria screen end to end: each test opens it from the Menu with a chosen subject,
 * then clicks rows, checkboxes, buttons and dialogs and checks the files on disk, the toasts and
 * the intents started. setUp creates Fisica with three JPEGs and Quimica with one, each photo with
 * its own width so the image shown later by Visualizar can be identified. After each action the
 * main looper is idled so queued work has run before the assertions.
 */
package teltelin.copiarapida;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaleriaTest {

    private File fisica;
    private File quimica;

    @Before
    public void setUp() throws Exception {
        fisica = new File(MenuTest.raiz(), "Fisica");
        quimica = new File(MenuTest.raiz(), "Quimica");
        fisica.mkdirs();
        quimica.mkdirs();
        for (String nome : new String[]{"Fisica 01.jpg", "Fisica 02.jpg", "Fisica 03.jpg"})
            foto(new File(fisica, nome));
        foto(new File(quimica, "Quimica 01.jpg"));
    }

    /**
     * JUnit makes a new instance per test, so this restarts at 8: the Fisica photos come out 8, 9
     * and 10 pixels wide and Quimica 01 is 11, all 8 high.
     */
    private int largura = 8;

    /**
     * Cada foto com uma largura, para saber qual o Visualizar mostra
     */
    private void foto(File arquivo) throws Exception {
        FileOutputStream out = new FileOutputStream(arquivo);
        // Compressing to JPEG keeps the bitmap size, which is the only property later compared.
        Bitmap.createBitmap(largura++, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Abre a Galeria como o Menu abre: botao Galeria com a materia escolhida no spinner
     */
    private Galeria abrir(String materia) throws Exception {
        // Permissions are granted so Menu can create the root; the spinner index comes from the
        // Menu's own list, so it matches whatever order it loaded the folders in.
        Menu menu = MenuTest.iniciar(true);
        ((Spinner) menu.findViewById(R.id.SpinnerMaterias)).setSelection(menu.listaMaterias.indexOf(materia));
        menu.findViewById(R.id.BtnGaleria).performClick();
        // The Galeria is built from the intent the button click actually started, so its extras
        // are the ones Menu sent.
        Galeria galeria = Robolectric.buildActivity(Galeria.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        return galeria;
    }

    private static ListView lista(Galeria galeria) {
        return (ListView) galeria.findViewById(R.id.lvPosts);
    }

    private static List<String> titulos(Galeria galeria) {
        List<String> titulos = new ArrayList<String>();
        for (int i = 0; i < lista(galeria).getCount(); i++)
            titulos.add(((Item) lista(galeria).getItemAtPosition(i)).getTitle());
        return titulos;
    }

    /**
     * Nomes na ordem da Galeria: o inverso de listFiles
     */
    private static List<String> nomesInvertidos(File pasta) {
        List<String> nomes = new ArrayList<String>();
        // Inserting each name at index 0 reverses the listFiles order, e.g. [a, b, c] becomes [c,
        // b, a]; listFiles gives no fixed order, so the expected list is derived from it rather
        // than written out.
        for (File f : pasta.listFiles())
            nomes.add(0, f.getName());
        return nomes;
    }

    private static void marcar(Galeria galeria, int... linhas) {
        for (int linha : linhas)
            ((ViewGroup) lista(galeria).getChildAt(linha)).getChildAt(2).performClick();
    }

    /**
     * Espera o Universal Image Loader pintar a imagem
     */
    private static void esperarImagem(ImageView imagem) throws Exception {
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds, because Universal Image Loader
        // decodes on its own threads and only sets the drawable once the main looper runs.
        for (int i = 0; i < 100 && imagem.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(imagem.getDrawable());
    }

    @Test
    public void listaAsFotosDaMateriaETrocaPeloSpinner() throws Exception {
        Galeria galeria = abrir("Fisica");
        assertEquals(nomesInvertidos(fisica), titulos(galeria));
        esperarImagem((ImageView) ((ViewGroup) lista(galeria).getChildAt(0)).getChildAt(0));

        Spinner spinner = (Spinner) galeria.findViewById(R.id.SpinnerMaterias);
        // Quimica is found by its label, since its position depends on the order the spinner was
        // filled.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals("Quimica"))
                spinner.setSelection(i);
        idle();
        assertEquals(nomesInvertidos(quimica), titulos(galeria));
    }

    @Test
    public void marcarTrocaAnuncioPelosBotoes() throws Exception {
        Galeria galeria = abrir("Fisica");
        // Checking one photo shows the action buttons and labels and hides the ad area; unchecking
        // that same row, the only one marked, brings the ads back.
        marcar(galeria, 0);
        assertEquals(View.VISIBLE, galeria.findViewById(R.id.layoutBotoes).getVisibility());
        assertEquals(View.VISIBLE, galeria.findViewById(R.id.layoutLabels).getVisibility());
        assertEquals(View.GONE, galeria.findViewById(R.id.layoutAds).getVisibility());
        marcar(galeria, 0);
        assertEquals(View.GONE, galeria.findViewById(R.id.layoutBotoes).getVisibility());
        assertEquals(View.VISIBLE, galeria.findViewById(R.id.layoutAds).getVisibility());
    }

    @Test
    public void compartilharMandaAsFotosMarcadas() throws Exception {
        Galeria galeria = abrir("Fisica");
        // Rows 0 and 2 of three are marked, so exactly two Uris are expected, in list order: names
        // 0 and 2 of the reversed listing.
        marcar(galeria, 0, 2);
        galeria.findViewById(R.id.BtnCompartilhar).performClick();

        // The chooser carries the real ACTION_SEND_MULTIPLE intent in EXTRA_INTENT, and the photos
        // travel as Uris in EXTRA_STREAM.
        Intent chooser = shadowOf(galeria).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, envio.getAction());
        List<String> nomes = nomesInvertidos(fisica);
        ArrayList<Uri> fotos = envio.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, fotos.size());
        assertEquals(new File(fisica, nomes.get(0)), new File(fotos.get(0).getPath()));
        assertEquals(new File(fisica, nomes.get(2)), new File(fotos.get(1).getPath()));
    }

    @Test
    public void moverLevaAsFotosERecusaAMesmaMateria() throws Exception {
        Galeria galeria = abrir("Fisica");
        String nome = titulos(galeria).get(0);
        marcar(galeria, 0);
        // Moving into the subject already open is refused with a toast and the file stays where it
        // was.
        escolherMateria(galeria, "Fisica");
        assertEquals("Imagem já existe na matéria desejada", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(fisica, nome).exists());

        escolherMateria(galeria, "Quimica");
        assertEquals("Fotos movidas", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(fisica, nome).exists());
        // The moved file is expected with its subject prefix swapped, e.g. Fisica 01.jpg would
        // arrive in Quimica as Quimica 01.jpg.
        assertTrue(new File(quimica, nome.replace("Fisica", "Quimica")).isFile());
        // The list left on screen must match what is still in the Fisica folder.
        assertEquals(nomesInvertidos(fisica), titulos(galeria));
    }

    private static void escolherMateria(Galeria galeria, String materia) {
        galeria.findViewById(R.id.BtnMover).performClick();
        // The dialog is taken right after the click; idling then lets its list of subjects be laid
        // out before it is read.
        AlertDialog dialogo = MenuTest.ultimoDialogo();
        idle();
        ListView materias = dialogo.getListView();
        for (int i = 0; i < materias.getCount(); i++)
            if (materias.getItemAtPosition(i).equals(materia))
                shadowOf(materias).performItemClick(i);
        idle();
    }

    @Test
    public void semMateriasOuSemRaizAbreEFecha() throws Exception {
        // Deletes Fisica, then Quimica, then the root itself while the Menu stays open, and after
        // each removal opens Galeria from that Menu through setup and destroy; it passes as long
        // as nothing throws.
        Menu menu = MenuTest.iniciar(true);
        // As pastas somem por fora do app com o Menu aberto
        for (File pasta : new File[]{fisica, quimica, fisica.getParentFile()}) {
            // Files go first because File.delete does not remove a folder that still has entries;
            // once both subjects are gone the root is empty and can be deleted too.
            for (File foto : pasta.listFiles())
                foto.delete();
            pasta.delete();
            menu.findViewById(R.id.BtnGaleria).performClick();
            Robolectric.buildActivity(Galeria.class, shadowOf(menu).getNextStartedActivity()).setup().destroy();
        }
    }

    @Test
    public void excluirApagaSoAsMarcadasDepoisDoOk() throws Exception {
        Galeria galeria = abrir("Fisica");
        List<String> nomes = titulos(galeria);
        marcar(galeria, 0, 1);
        galeria.findViewById(R.id.BtnExcluir).performClick();
        // Cancelling the confirmation must leave all three files in place.
        MenuTest.clicar(MenuTest.ultimoDialogo(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, fisica.listFiles().length);

        galeria.findViewById(R.id.BtnExcluir).performClick();
        AlertDialog dialogo = MenuTest.ultimoDialogo();
        // The confirmation lists each marked name followed by a newline, in list order.
        assertEquals(nomes.get(0) + "\n" + nomes.get(1) + "\n", MenuTest.mensagem(dialogo));
        MenuTest.clicar(dialogo, DialogInterface.BUTTON_POSITIVE);
        // After OK only the unmarked third photo remains, both on disk and in the list.
        assertArrayEquals(new String[]{nomes.get(2)}, fisica.list());
        assertEquals(nomes.subList(2, 3), titulos(galeria));
    }

    @Test
    public void tocarNaLinhaAbreOVisualizarQuePassaParaAProxima() throws Exception {
        Galeria galeria = abrir("Fisica");
        // Tapping row 1 must start Visualizar with id 1 and the URLs of every row in list order.
        lista(galeria).getChildAt(1).performClick();

        Intent intent = shadowOf(galeria).getNextStartedActivity();
        assertEquals(Visualizar.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("id", -1));
        ArrayList<String> urls = intent.getStringArrayListExtra("array");
        for (int i = 0; i < urls.size(); i++)
            assertEquals(new File(fisica, titulos(galeria).get(i)), new File(Uri.parse(urls.get(i)).getPath()));

        Visualizar visualizar = Robolectric.buildActivity(Visualizar.class, intent).setup().get();
        idle();
        ViewPager pager = (ViewPager) visualizar.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        ImageView visivel = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                visivel = (ImageView) pager.getChildAt(i);
        esperarImagem(visivel);
        // Every file has its own width, so equal widths prove the visible page is photo 1 and not
        // a neighbour.
        int largura = BitmapFactory.decodeFile(Uri.parse(urls.get(1)).getPath()).getWidth();
        assertEquals(largura, ((BitmapDrawable) visivel.getDrawable()).getBitmap().getWidth());
        // A right arrow key moves the pager one page, from 1 to 2.
        visualizar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(2, pager.getCurrentItem());
    }
}
