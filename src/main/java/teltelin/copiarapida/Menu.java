/*
 * Activity that files camera photos into one folder per subject under a root folder on external
 * storage. On creation it checks the storage and camera permissions. Only when both are granted
 * does it create the root folder and fill the spinner from that folder's subdirectories; otherwise
 * it shows a dialog that ends the process. listaMaterias is shared state: popularSpinner rebuilds
 * it from the directory listing, and the button handlers index it with the spinner's selected
 * position, so it is rebuilt after every folder creation or deletion.
 */
package teltelin.copiarapida;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The spinner adapter is built directly over listaMaterias, so spinner positions and list indexes
 * line up only while the list is non-empty and was filled by popularSpinner.
 */
public class Menu extends AppCompatActivity {

    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    //PEGA O ENDEREÇO DA MEMORIA EXTERNA + PASTA NOVA
    public static String URL_RAIZ = Environment.getExternalStorageDirectory().getPath()+"/Cópia Rápida";

    //ARRAY PARA TODAS AS MATERIAS
    public ArrayList<String> listaMaterias = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        //Android 6+ PEDIR PERMISSOES
        //VERIFICA SE FOI CRIADA A PASTA PRINCIPAL
        if(android6Pasta()){
            // criarPastaPrincipal does nothing on later launches because the folder already
            // exists, and its result is not checked, so popularSpinner runs every time; any
            // exception here leads to the same exit dialog as missing permissions.
            try {
                criarPastaPrincipal(URL_RAIZ);
                popularSpinner();
            } catch (Exception e){
                mensagem();
            }

        }
        else
            mensagem();


        final Button btnTirarFoto = (Button) findViewById(R.id.BtnTirarFoto);
        final Button btnNovaMateria = (Button) findViewById(R.id.BtnNovaMateria);
        final Button btnGaleria = (Button) findViewById(R.id.BtnGaleria);
        final Button btnExcluirMateria = (Button) findViewById(R.id.BtnExcluirMateria);
        final Spinner spinnerMaterias = (Spinner) findViewById(R.id.SpinnerMaterias);
        final Switch switchLuz = (Switch) findViewById(R.id.switchLuz);
        final View menu = findViewById(R.id.activity_menu);
        //METODO PARA ANUNCIO
        AdView adView = (AdView) this.findViewById(R.id.adView);
        // A failure while building or loading the ad is only reported in a toast, so the rest of
        // the screen setup still runs.
        try {
            AdRequest adRequest = new AdRequest.Builder()
                    .setRequestAgent("android_studio:ad_template").build();
            adView.loadAd(adRequest);
        }
        catch (Exception e){
            exibirToast(e.toString());
        }

    //BTN TIRAR FOTO
        btnTirarFoto.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                try{
                    // An empty list means no subject folder exists, so the click is redirected to
                    // the new-subject button to create one first; the gallery and delete buttons
                    // use the same pattern.
                    if(listaMaterias.isEmpty()){
                        exibirToast("Cadastre uma matéria");
                        btnNovaMateria.performClick();
                    }
                    else {
                        //PEGA A MATERIA SELECIONADA
                        String materia = listaMaterias.get(spinnerMaterias.getSelectedItemPosition());
                        //NOME DA FOTO FUTURA
                        String nomeImg = materia+" "+getTime()+".jpg";
                        //CRIAR ARQUIVOS PARA IMAGEM
                        File imageFile = new File(URL_RAIZ+"/"+materia,nomeImg);
                        //INTENT PARA TIRAR FOTO
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The target is root/subject/"subject timestamp.jpg", with the timestamp
                        // from getTime, and the camera app writes the image to that path through
                        // EXTRA_OUTPUT; startActivity is used, so no result comes back to this
                        // activity.
                        i.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
                        startActivity(i);
                    }
                }
                catch (ActivityNotFoundException e){
                    // Caught before the general Exception so that a device without a camera app
                    // gets a toast instead of the exit dialog.
                    exibirToast("Nenhum app de câmera encontrado");
                }
                catch (Exception e){
                    mensagem();
                }


            }
        });


        //BTN NOVA MATERIA
        btnNovaMateria.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(v.getContext());
                final EditText edittext = new EditText(v.getContext());
                builder.setTitle("Insira o nome da matéria:");
                builder.setView(edittext);
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // criarPastas returns 1 when the folder was created, 2 when mkdir failed
                        // (it shows its own toast) and 3 when it already exists; the name is
                        // trimmed, so "  Math " becomes root/Math, and on 1 the spinner is rebuilt
                        // to show it.
                        if(criarPastas(URL_RAIZ+"/"+edittext.getText().toString().trim()) == 1) {
                            popularSpinner();
                            exibirToast("Matéria Criada");
                        }
                        else if(criarPastas(URL_RAIZ+"/"+edittext.getText().toString().trim()) == 3){
                            // Reached when the second criarPastas call on the same path finds the
                            // folder present; performClick reopens the dialog so another name can
                            // be typed.
                            exibirToast("Matéria já existe!");
                            btnNovaMateria.performClick();
                        }


                    }
                });
                builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
            }
        });
    //BTN GALERIA
        btnGaleria.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(!listaMaterias.isEmpty()) {
                    Intent intent = new Intent(Menu.this, Galeria.class);
                    // Passes the selected spinner index as an int under the key "materia", not the
                    // subject name.
                    intent.putExtra("materia",spinnerMaterias.getSelectedItemPosition());
                    startActivity(intent);
                }else {
                    exibirToast("Cadastre uma matéria");
                    btnNovaMateria.performClick();
                }
            }
        });
        //BTN EXCLUIR MATERIA
        btnExcluirMateria.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                if(listaMaterias.isEmpty()){
                    exibirToast("Cadastre uma matéria");
                    btnNovaMateria.performClick();
                }
                else {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(Menu.this);
                    // Not cancelable, so the dialog closes only through "Sim" or "Não".
                    builder1.setCancelable(false);
                    builder1.setTitle("Excluir:");
                    builder1.setMessage("Deseja excluir a matéria "+listaMaterias.get(spinnerMaterias.getSelectedItemPosition())+" ?\nTodas as fotos desta matéria serão excluidas permanentemente !");

                    builder1.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            //PEGAR DIRETORIO
                            File caminho = new File(URL_RAIZ+"/"+listaMaterias.get(spinnerMaterias.getSelectedItemPosition()));
                            //CRIAR ARRAY E PREENCHER COM CAMINHOS PRESENTES NO DIRETORIO
                            File[] files = caminho.listFiles();
                            // Only plain files inside the subject folder are deleted and
                            // subdirectories are skipped; File.delete removes a directory only
                            // when it is empty, so a subject folder that holds a subdirectory
                            // stays on disk.
                            if (caminho.exists()) {
                                if (files.length > 0) {
                                    // Go over all the files and directories
                                    for (File inFile : files) {
                                        if (inFile.isFile()) {
                                            // It is a file
                                            inFile.delete();
                                        }
                                    }
                                    caminho.delete();

                                } else
                                    caminho.delete();

                                // Rebuilding the list after deletion keeps the indexes used by the
                                // other buttons in step with the folders that remain.
                                popularSpinner();

                            } else {
                                exibirToast("Erro, pasta não encontrada");
                            }

                        }
                    });

                    builder1.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder1.show();
                }
            }
        });
    //TOGGLE SWITCH LUZ
        switchLuz.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The keep-screen-on flag is set on the activity's root view, so it applies only
                // while this screen is visible and the switch is checked.
                if (isChecked) {
                    menu.setKeepScreenOn(true);
                } else {
                    menu.setKeepScreenOn(false);
                }

            }
        });


    }
    //FIM OnCreate


    //ANDROID 6
    public boolean android6Pasta(){
        boolean isOk = false;

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA};

        // The request runs when either permission is missing; only with both granted does the
        // method return true.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // shouldShowRequestPermissionRationale is false on a first request and after "don't
            // ask again", so the system prompt is shown then; otherwise the exit dialog explains
            // how to grant access in settings. In both cases the method returns false, so onCreate
            // also shows the exit dialog.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.CAMERA)){
                ActivityCompat.requestPermissions(this,PERMISSIONS,0);
            }
            else {
                mensagem();
            }
        }
        else {
            isOk = true;
        }

        return isOk;
    }
    //MENSAGEM DE ERRO
    public void mensagem(){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Menu.this);
        builder.setCancelable(false);
        builder.setTitle("Bem Vindo !");
        builder.setMessage("Obrigado por instalar o Cópia Rápida\nÉ necessario que você permita que o APP tenha acesso ao Armazenamento e Camera.\nEntre em configurações > Aplicativos > Cópia Rapida > Permissões e habilite o Armazenamento e Camera.\nSe já deu permissão abra o app novamente");

        builder.setNeutralButton("Ok",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // System.exit ends the whole process, which is why the message tells the user to
                // reopen the app after granting the permissions.
                System.exit(0);
            }
        });
        builder.show();
    }


    //CRIAR POPULAR SPINNER
    public void popularSpinner(){
        //PEGAR DIRETORIO
        File caminho = new File(URL_RAIZ);

        //CRIAR ARRAY E PREENCHER COM CAMINHOS PRESENTES NO DIRETORIO
        File[] files = caminho.listFiles();
        //BUSCA NO LAYOUT SPINNER
        Spinner spinnerMaterias = (Spinner) findViewById(R.id.SpinnerMaterias);
        //ESVAZIA ARRAY LISTA MATERIAS
        listaMaterias.clear();
        //SE HOUVEREM ARQUIVOS

        if (files.length > 0) {
        // Go over all the files and directories
            for (File inFile : files) {
                // Only subdirectories count as subjects; loose files in the root are ignored.
                // listFiles guarantees no order, so the spinner order follows what the filesystem
                // returns.
                if (inFile.isDirectory()) {
                    listaMaterias.add(inFile.getName());

                }
            }

        // POPULAR SPINNER
            ArrayAdapter <String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,listaMaterias);

            //SE EXISTIR PELO MENOS UMA MATERIA POVOA O SPINNER
            if(!listaMaterias.isEmpty()){
                // If the root holds only files, the list ends up empty and the spinner keeps
                // whatever adapter it had before.
                spinnerMaterias.setAdapter(adapter);
                spinnerMaterias.setEnabled(true);
            }

        } else {

            //QUANDO NÃO TIVER NENHUMA MATERIA NO SPINNER NÃO VAI PODER CLICAR
            String[] vazio = {"Sem Matérias"};
            // A single placeholder entry is shown and the spinner is disabled; listaMaterias stays
            // empty, which every button handler tests before indexing into it.
            ArrayAdapter <String> adapter = new ArrayAdapter<String>(this,R.layout.spinner_item,vazio);

            spinnerMaterias.setAdapter(adapter);
            spinnerMaterias.setEnabled(false);
        }
    }

    //METODO PARA CRIAR PASTA
    public int criarPastas(String caminho) {
        // Every branch overwrites 0, so the result is 1, 2 or 3. For example, root/Math gives 1 on
        // the first call and 3 on the next. mkdir creates only the last path level, so the root
        // folder must already exist.
        int erro = 0;
        File pasta = new File(caminho);
                //CRIAÇÃO
                if(!pasta.exists()){
                    if(pasta.mkdir()) {
                        erro = 1;
                    }
                    else{
                        exibirToast("ERRO:Pasta não criada");
                        erro = 2;
                    }
                }else{
                    erro = 3;
                }

        return erro;
    }
    //METODO CRIAR PASTA PRINCIPAL
    public boolean criarPastaPrincipal(String url){
        // Returns true only when the folder was absent and mkdir succeeded, so the welcome dialog
        // appears just once; an existing folder or a failed mkdir returns false with no message.
        File pasta = new File(url);
        boolean status = false;
        if(!pasta.exists()) {
            if (pasta.mkdir()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Bem Vindo !");
                builder.setMessage("Obrigado por instalar o Cópia Rápida\n - Crie suas matérias\n - Visualize as fotos tiradas\n e compartilhe");
                builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                builder.show();
                status = true;
            }
        }
        return status;
    }


    public String getTime(){
        // Dots replace colons in the time part, which keeps colons out of file names; with
        // one-second resolution, two captures of the same subject within one second get the same
        // file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH.mm.ss");
        String currentTimeStamp = dateFormat.format(new Date());

        return currentTimeStamp;
    }

    //GERADOR DE AVISOS
    public void exibirToast(String texto) {
        // Every short user message in this activity goes through here and uses the long duration.
        Toast toast = Toast.makeText(this, texto, Toast.LENGTH_LONG);
        toast.show();

    }

}
