/*
 * Builds HTML fragments for a tabbed page showing every subject folder under Menu.URL_RAIZ and the
 * files inside it. The constructor takes one snapshot of the folders into listaMaterias, and later
 * disk changes are not seen. criarTabs emits the tab headers and criarTabsBody the matching panes,
 * both numbered by list position so the header link "#tabs_i" targets the pane with id "tabs_i".
 * Both return null when there is no subject folder.
 */
package teltelin.copiarapida;

import java.io.File;
import java.util.ArrayList;

public class HtmlBuilder {

    private ArrayList<Materias> listaMaterias = new ArrayList<Materias>();

    public HtmlBuilder() {
        popularLista();
    }

    private void popularLista() {
        File caminho = new File(Menu.URL_RAIZ);
        File[] files = caminho.listFiles();
        // listFiles gives null when the root folder is missing, which leaves the list empty.
        if (files != null && files.length > 0) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    // Each subject keeps the file array listed at construction time.
                    Materias materias = new Materias(inFile.getName(), inFile.listFiles());
                    listaMaterias.add(materias);
                }
            }
        }
    }

    public String criarTabs() {
        if (listaMaterias.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("<ul class=\"nav nav-tabs\">");
            // The first tab is marked active to match the first pane, which criarTabsBody marks
            // "in active".
            builder.append("<li class=\"active\"><a data-toggle=\"tab\" href=\"#tabs_0\">" + listaMaterias.get(0).nome + "</a></li>");
            for (int i = 1; i < listaMaterias.size(); i++) {
                builder.append("<li><a data-toggle=\"tab\" href=\"#tabs_" + i + "\">" + listaMaterias.get(i).nome + "</a></li>");
            }
            builder.append("</ul>");
            return builder.toString();
        }
        return null;
    }

    public String criarTabsBody() {
        if (listaMaterias.size() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("<div class=\"tab-content\">");
            builder.append("<div id=\"tabs_0\" class=\"tab-pane fade in active\">");
            builder.append("<ul class=\"hide-bullets\" >");
            // An empty folder yields null here, so its pane keeps an empty list.
            String lista = criarLista(listaMaterias.get(0).files);
            if (lista != null)
                builder.append(lista);
            builder.append("</ul>");
            builder.append("</div>");
            for (int i = 1; i < listaMaterias.size(); i++) {
                builder.append("<div id=\"tabs_" + i +"\" class=\"tab-pane fade\">");
                builder.append("<ul class=\"hide-bullets\" >");
                lista = criarLista(listaMaterias.get(i).files);
                if (lista != null)
                    builder.append(lista);
                builder.append("</ul>");
                builder.append("</div>");
            }
            builder.append("</div>");
            return builder.toString();
        }
        return null;
    }

    private String criarLista(File[] files) {
        if (files.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (File f : files) {
                builder.append("<li class=\"col-sm-3 thumbnail\">");
                // The absolute path serves as image source, data-url and download link, and the
                // file name is the link text.
                builder.append("<img class=\"img img-test\" data-url=\"" + f.getAbsolutePath() + "\" src=\"" + f.getAbsolutePath() + "\"></img> <a href=\"" + f.getAbsolutePath() + "\" download=\"imagem\">" + f.getName() + "</a>");
                builder.append("</li>");
            }
            return builder.toString();
        }
        return null;
    }

    /**
     * Pairs a subject folder's name with the files listed in it.
     */
    private class Materias {
        String nome;
        File[] files;

        public Materias(String nome, File[] files) {
            this.nome = nome;
            this.files = files;
        }

    }
}
