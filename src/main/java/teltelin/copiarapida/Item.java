package teltelin.copiarapida;

/**
 * Uma foto da galeria: nome do arquivo, URL file:// e se esta marcada
 */
public class Item {

    private String title;
    private String urlImage;
    private boolean checked = false;

    public Item(String title, String urlImage) {
        this.title = title;
        this.urlImage = urlImage;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public boolean isChecked() {
        return checked;
    }

    public void check() {
        checked = true;
    }

    public void uncheck() {
        checked = false;
    }
}
