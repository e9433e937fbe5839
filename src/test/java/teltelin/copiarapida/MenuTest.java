/*
 * Tests Menu and holds helpers reused by the other test classes: raiz points Menu.URL_RAIZ into
 * Robolectric's external storage, iniciar launches the app the way the launcher does, and
 * ultimoDialogo, mensagem and clicar read and press AlertDialogs. The tests cover the first run
 * with and without permissions, creating and deleting subjects, taking a photo, opening the
 * gallery and the keep-screen-on switch. raiz has to run before any Menu starts so the static root
 * already points at test storage.
 */
package teltelin.copiarapida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private File raiz;

    @Before
    public void setUp() {
        // Calling raiz also reassigns the static Menu.URL_RAIZ, which is why it runs before every
        // test.
        raiz = raiz();
    }

    /**
     * URL_RAIZ e estatica: aponta para o armazenamento externo deste teste
     */
    static File raiz() {
        // The field is static and shared by every test class, so each one resets it here rather
        // than relying on its value from another test.
        Menu.URL_RAIZ = Environment.getExternalStorageDirectory().getPath() + "/Cópia Rápida";
        return new File(Menu.URL_RAIZ);
    }

    /**
     * Abre o app como o launcher, pela intent do manifesto
     */
    static Menu iniciar(boolean permissoes) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Passing false leaves both permissions denied so the permission request path can be
        // tested.
        if (permissoes)
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Going through the manifest launch intent also checks that Menu is the launcher activity;
        // asSubclass and the final cast throw if it is not.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> classe = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity menu = Robolectric.buildActivity(classe, launcher).setup().get();
        // Idling lets the dialogs and spinner filling queued during start run before the caller
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return (Menu) menu;
    }

    static AlertDialog ultimoDialogo() {
        // Robolectric returns the most recently created dialog; the cast expects the support
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String mensagem(AlertDialog dialogo) {
        // An AlertDialog shows its text in the view with id android.R.id.message.
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    static void clicar(AlertDialog dialogo, int botao) {
        dialogo.getButton(botao).performClick();
        // Idling after the click lets the queued toast, dismissal and list refresh run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(Menu menu) {
        return (Spinner) menu.findViewById(R.id.SpinnerMaterias);
    }

    private void novaMateria(Menu menu, String nome) {
        menu.findViewById(R.id.BtnNovaMateria).performClick();
        AlertDialog dialogo = ultimoDialogo();
        // The custom FrameLayout holds the view set on the dialog; its first child is taken as the
        // name field.
        FrameLayout custom = (FrameLayout) dialogo.findViewById(R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(nome);
        clicar(dialogo, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void inicioCriaRaizComBoasVindasESemMaterias() throws Exception {
        // First run with permissions: the root is created, the welcome dialog appears, and the
        // spinner shows a disabled placeholder.
        Menu menu = iniciar(true);
        assertTrue(raiz.isDirectory());
        assertTrue(mensagem(ultimoDialogo()).contains("Crie suas matérias"));
        assertEquals("Sem Matérias", spinner(menu).getSelectedItem());
        assertFalse(spinner(menu).isEnabled());

        new File(raiz, "Fisica").mkdir();
        // A second launch with a subject must not show the welcome again, so the latest dialog is
        // still the old one.
        AlertDialog boasVindas = ultimoDialogo();
        menu = iniciar(true);
        assertEquals(boasVindas, ultimoDialogo());
        assertEquals("Fisica", spinner(menu).getSelectedItem());
        assertTrue(spinner(menu).isEnabled());
    }

    @Test
    public void inicioSemPermissoesPedeEMostraComoPermitir() throws Exception {
        Menu menu = iniciar(false);
        // Permissions are requested in order: storage first, then camera.
        String[] pedidas = shadowOf(menu).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, pedidas[0]);
        assertEquals(Manifest.permission.CAMERA, pedidas[1]);
        assertTrue(mensagem(ultimoDialogo()).contains("Permissões"));
        // Without storage permission the root folder is not created.
        assertFalse(raiz.exists());

        // So a camera liberada: ainda pede o armazenamento
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With only the camera granted, storage is still the first permission requested.
        menu = iniciar(false);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(raiz.exists());
    }

    @Test
    public void novaMateriaCriaPastaERecusaRepetida() throws Exception {
        Menu menu = iniciar(true);
        novaMateria(menu, "Fisica");
        assertTrue(new File(raiz, "Fisica").isDirectory());
        assertEquals("Matéria Criada", ShadowToast.getTextOfLatestToast());
        assertEquals("Fisica", spinner(menu).getSelectedItem());

        AlertDialog anterior = ultimoDialogo();
        // A repeated name gives a toast and a new dialog left open, while the spinner keeps a
        // single entry.
        novaMateria(menu, "Fisica");
        assertEquals("Matéria já existe!", ShadowToast.getTextOfLatestToast());
        assertNotSame(anterior, ultimoDialogo());
        assertTrue(ultimoDialogo().isShowing());
        assertEquals(1, spinner(menu).getCount());
    }

    @Test
    public void tirarFotoGravaNaPastaDaMateria() throws Exception {
        new File(raiz, "Fisica").mkdirs();
        Menu menu = iniciar(true);
        menu.findViewById(R.id.BtnTirarFoto).performClick();

        Intent camera = shadowOf(menu).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File foto = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(raiz, "Fisica"), foto.getParentFile());
        // The name is the subject, a space, digit groups of 2, 2 and 4 joined by hyphens, a space,
        // three groups of 2 joined by dots, then .jpg.
        assertTrue(foto.getName().matches("Fisica \\d\\d-\\d\\d-\\d{4} \\d\\d\\.\\d\\d\\.\\d\\d\\.jpg"));
        //A CAMERA GRAVA A FOTO EM EXTRA_OUTPUT
        new FileOutputStream(foto).close();
        assertTrue(foto.isFile());
    }

    @Test
    public void semMateriaPedeCadastro() throws Exception {
        Menu menu = iniciar(true);
        // Without any subject the camera button only shows a toast and the open dialog, and starts
        // no activity.
        menu.findViewById(R.id.BtnTirarFoto).performClick();
        assertEquals("Cadastre uma matéria", ShadowToast.getTextOfLatestToast());
        assertTrue(ultimoDialogo().isShowing());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void galeriaAbreNaMateriaSelecionada() throws Exception {
        new File(raiz, "Fisica").mkdirs();
        new File(raiz, "Quimica").mkdirs();
        Menu menu = iniciar(true);
        // The second subject is chosen so the check proves Galeria follows the selection and not
        // simply the first item.
        spinner(menu).setSelection(1);
        menu.findViewById(R.id.BtnGaleria).performClick();

        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(Galeria.class.getName(), intent.getComponent().getClassName());
        Galeria galeria = Robolectric.buildActivity(Galeria.class, intent).setup().get();
        Spinner spinnerGaleria = (Spinner) galeria.findViewById(R.id.SpinnerMaterias);
        assertEquals(spinner(menu).getSelectedItem(), spinnerGaleria.getSelectedItem());
    }

    @Test
    public void excluirMateriaApagaPastaEFotos() throws Exception {
        File fisica = new File(raiz, "Fisica");
        fisica.mkdirs();
        new FileOutputStream(new File(fisica, "Fisica 01.jpg")).close();
        new File(raiz, "Quimica").mkdirs();
        Menu menu = iniciar(true);
        // The index comes from the Menu's list because the folder order decides where Fisica sits.
        spinner(menu).setSelection(menu.listaMaterias.indexOf("Fisica"));
        menu.findViewById(R.id.BtnExcluirMateria).performClick();
        // Confirming removes the folder along with the photo inside it and leaves Quimica as the
        // only entry.
        clicar(ultimoDialogo(), DialogInterface.BUTTON_POSITIVE);

        assertFalse(fisica.exists());
        assertEquals(1, spinner(menu).getCount());
        assertEquals("Quimica", spinner(menu).getItemAtPosition(0));
    }

    @Test
    public void luzMantemATelaLigada() throws Exception {
        Menu menu = iniciar(true);
        // Each click on the switch toggles keepScreenOn on the root layout.
        menu.findViewById(R.id.switchLuz).performClick();
        assertTrue(menu.findViewById(R.id.activity_menu).getKeepScreenOn());
        menu.findViewById(R.id.switchLuz).performClick();
        assertFalse(menu.findViewById(R.id.activity_menu).getKeepScreenOn());
    }
}
