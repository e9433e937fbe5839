package teltelin.copiarapida;

public class Servicos {

    //Pegar o nome da imagem retirando o caminho
    public static String getImagemName(String url){

        String urlAr[], result;

        urlAr = url.split("/");
        result = urlAr[urlAr.length -1];
        // Drops the last four characters, the ".jpg" extension, so "a/b/Foto.jpg" gives "Foto"; a
        // last segment shorter than four characters throws StringIndexOutOfBoundsException.
        result = result.substring(0,result.length() -4 );

        return result;
    }
}
