/*
 * Checks the HTML built from the subject folders under the shared root and the name helper in
 * Servicos, with Robolectric supplying the external storage; setUp points Menu.URL_RAIZ at that
 * root through MenuTest.raiz and creates it before each test.
 */
package teltelin.copiarapida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ChamadasPublicasTest {

    private File raiz;

    @Before
    public void setUp() {
        raiz = MenuTest.raiz();
        raiz.mkdirs();
    }

    @Test
    public void htmlBuilderCriaUmaAbaEUmPainelPorMateria() throws Exception {
        // An empty file is enough, since the assertions only read the tab label, the img src path
        // and the file name shown in the link, never the image content.
        File foto = new File(raiz, "Fisica/Fisica 01.jpg");
        foto.getParentFile().mkdir();
        new FileOutputStream(foto).close();

        HtmlBuilder html = new HtmlBuilder();
        assertEquals("<ul class=\"nav nav-tabs\"><li class=\"active\"><a data-toggle=\"tab\" href=\"#tabs_0\">Fisica</a></li></ul>",
                html.criarTabs());
        String corpo = html.criarTabsBody();
        assertTrue(corpo.startsWith("<div class=\"tab-content\"><div id=\"tabs_0\" class=\"tab-pane fade in active\">"));
        assertTrue(corpo.contains("src=\"" + foto.getAbsolutePath() + "\""));
        assertTrue(corpo.contains(">Fisica 01.jpg</a>"));
    }

    @Test
    public void htmlBuilderSemMateriasDaNull() {
        HtmlBuilder html = new HtmlBuilder();
        // With the root present but holding no subject folder both builders return null; deleting
        // the root then checks that a missing folder also gives null.
        assertNull(html.criarTabs());
        assertNull(html.criarTabsBody());

        raiz.delete();
        assertNull(new HtmlBuilder().criarTabs());
    }

    @Test
    public void servicosTiraCaminhoEExtensao() {
        // Example: root/Fisica/Fisica 01.jpg loses the folders and the .jpg suffix, leaving Fisica
        // 01.
        assertEquals("Fisica 01", Servicos.getImagemName(Menu.URL_RAIZ + "/Fisica/Fisica 01.jpg"));
    }
}
