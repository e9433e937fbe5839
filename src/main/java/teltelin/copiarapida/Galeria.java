/*
 * Lists the images kept in per-subject subfolders one subject at a time and lets the user share,
 * move or delete the checked ones. popularSpinner fills listaMaterias from the subfolders of
 * Menu.URL_RAIZ, and each spinner selection calls exibirImagem, which rebuilds list from that
 * subject's folder and binds it to the ListView through AdapterListView and the universal image
 * loader. checkOnClick records each clicked CheckBox in cheks and uses its view id as an index
 * into list, so cheks must be cleared whenever list is rebuilt. exibirBotoes then shows the action
 * buttons or the ad area depending on whether any recorded checkbox is checked.
 */
package teltelin.copiarapida;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Galeria extends AppCompatActivity {

    /**
     * Items of the subject on screen, in reverse listFiles order; replaced on every exibirImagem
     * call, and the view ids of cheks and of clicked rows index into it.
     */
    private List<Item> list;
    /**
     * Checkboxes clicked since the last refresh, each held once; it can hold unchecked ones, so
     * every reader tests isChecked.
     */
    private ArrayList<CheckBox> cheks = new ArrayList<CheckBox>();
    private ListView listView;
    /**
     * Subject folder names; spinner positions and the move dialog's item indexes both index this
     * list directly.
     */
    private ArrayList<String> listaMaterias = new ArrayList<String>();


    /**
     * Stays null until exibirImagem first runs.
     */
    private ImageLoader mImageLoader;

    /**
     * Chamado quando a atividade é criada
     *
     * @param savedInstanceState (Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galeria);
        final Button btnCompartilhar = (Button) findViewById(R.id.BtnCompartilhar);
        final Button btnMover = (Button) findViewById(R.id.BtnMover);
        Button btnExcluir = (Button) findViewById(R.id.BtnExcluir);
        final Spinner spinnerMaterias = (Spinner) findViewById(R.id.SpinnerMaterias);

        AdView adView = (AdView) findViewById(R.id.adView);
        try {
            // A failure while building or loading the ad is only reported as a toast, so the
            // screen still opens.
            AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
            adView.loadAd(adRequest);
        } catch (Exception e) {
            exibirToast(e.toString());
        }
        popularSpinner();
        // The caller's "materia" extra is a spinner position, so it depends on the same folder
        // order popularSpinner just produced.
        int id = getIntent().getIntExtra("materia", -1000);
        spinnerMaterias.setSelection(id);
        // cheks is empty at this point, so the buttons start hidden and the ad area visible.
        exibirBotoes();
        btnCompartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> array = imagensCompartilhadas();
                if (array != null) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, array);
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Compartilhar via:"));
                } else
                    exibirToast("Não há fotos selecionadas");
            }
        });
        btnMover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (temSelecionado()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Galeria.this);
                    builder.setTitle("Mover Para:");
                    builder.setCancelable(true);
                    // The dialog offers every subject, the current one included, in listaMaterias
                    // order, so item is a listaMaterias index.
                    builder.setItems(listaMaterias.toArray(new CharSequence[listaMaterias.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            try {
                                // Picking the subject already on screen is rejected instead of
                                // copying files onto themselves.
                                if (item != spinnerMaterias.getSelectedItemPosition()) {
                                    String url;
                                    for (int i = 0; i < cheks.size(); i++) {
                                        if (cheks.get(i).isChecked()) {
                                            url = list.get(cheks.get(i).getId()).getUrlImage().substring(6);
                                            Item post = list.get(cheks.get(i).getId());
                                            String materia = listaMaterias.get(spinnerMaterias.getSelectedItemPosition());
                                            InputStream in = new FileInputStream(url);
                                            String nome = post.getTitle();
                                            // Every occurrence of the current subject's name in
                                            // the file name is replaced by the target's, e.g.
                                            // "Math_1.jpg" moved from Math to Physics is written
                                            // as "Physics_1.jpg"; a name without the subject keeps
                                            // its name.
                                            String outPath = Menu.URL_RAIZ + "/" + listaMaterias.get(item) + "/" + nome.replace(materia, listaMaterias.get(item));
                                            OutputStream out = new FileOutputStream(outPath);
                                            // Copies in 1 KB chunks until read returns -1 at end
                                            // of file.
                                            byte[] buffer = new byte[1024];
                                            int read;
                                            while ((read = in.read(buffer)) != -1) {
                                                out.write(buffer, 0, read);
                                            }
                                            in.close();
                                            out.flush();
                                            out.close();

                                            // The source is deleted only once the copy exists, so
                                            // a failed copy leaves the original in place and names
                                            // it in a toast.
                                            if (new File(outPath).exists())
                                                new File(list.get(cheks.get(i).getId()).getUrlImage().substring(6)).delete();
                                            else
                                                exibirToast("Falha: " + nome);

                                        }
                                    }
                                    // Shown after the loop even when some files reported a
                                    // failure.
                                    exibirToast("Fotos movidas");
                                    // Rebuilding list invalidates the stored checkbox ids, so the
                                    // selection is dropped before reloading and exibirBotoes runs
                                    // last to hide the buttons.
                                    cheks.clear();
                                    exibirImagem();
                                    exibirBotoes();
                                } else
                                    exibirToast("Imagem já existe na matéria desejada");
                            } catch (Exception e) {
                                Log.e("tag", e.getMessage());
                                // Parte das fotos pode já ter sido movida: avisa e recarrega a lista.
                                exibirToast("Falha ao mover: " + e.getMessage());
                                cheks.clear();
                                exibirImagem();
                                exibirBotoes();
                            }
                        }
                    });
                    builder.show();
                } else
                    exibirToast("Não há fotos selecionadas");
            }
        });
        btnExcluir.setOnClickListener(new View.OnClickListener() {
            // Field of the listener object, so it outlives one click; both dialog buttons reset
            // it, or titles would pile up across clicks.
            String msg = "";

            @Override
            public void onClick(View v) {
                if (temSelecionado()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Galeria.this);
                    builder.setTitle("Deseja excluir:");
                    // Builds the confirmation text from the titles of the checked items, one per
                    // line.
                    for (int i = 0; i < cheks.size(); i++) {
                        if (cheks.get(i).isChecked())
                            msg += list.get(cheks.get(i).getId()).getTitle() + "\n";
                    }

                    builder.setMessage(msg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {

                                // Deletes the file behind each checked item, using the same
                                // "file:/" stripping as the move.
                                for (int i = 0; i < cheks.size(); i++) {
                                    if (cheks.get(i).isChecked()) {
                                        File f = new File(list.get(cheks.get(i).getId()).getUrlImage().substring(6));
                                        f.delete();
                                    }
                                }
                                msg = "";
                                exibirImagem();
                                cheks.clear();
                                exibirBotoes();
                            } catch (Exception ex) {
                                Log.e("tag", ex.getMessage());
                            }
                        }
                    });
                    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            msg = "";

                        }
                    });

                    // Without a back or outside cancel, one of the two buttons always runs and
                    // resets msg.
                    builder.setCancelable(false);
                    builder.show();
                } else
                    exibirToast("Não há fotos selecionadas");
            }
        });
        // Switching subject reloads list, so stale checkbox ids are dropped and the buttons
        // hidden.
        spinnerMaterias.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                exibirImagem();
                cheks.clear();
                exibirBotoes();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Chamado quando a linha é clicada
     *
     * @param v (View)
     */
    public void itemLayoutOnClick(View v) {
        // Opens the viewer with every item URL of the current subject and the clicked view's id as
        // the starting index, so row view ids must equal list positions.
        Intent intent = new Intent(this, Visualizar.class);
        ArrayList<String> url = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            url.add(list.get(i).getUrlImage());
        }

        intent.putExtra("array", url);
        int posicao = v.getId();
        intent.putExtra("id", posicao);
        startActivity(intent);
        // startActivity returns at once, so the list reload and selection reset happen while the
        // viewer is starting.
        exibirImagem();
        cheks.clear();
        exibirBotoes();
    }

    /**
     * Chamado quando o checkbox é clicado
     *
     * @param v (View)
     */
    public void checkOnClick(View v) {
        // Stores each checkbox once, however many times it is toggled.
        if (!this.cheks.contains(v)) {
            this.cheks.add((CheckBox) v);
        }
        // Toggles the Item's own flag; the buttons, sharing, moving and deleting read the CheckBox
        // state in cheks instead.
        if (!list.get(v.getId()).isChecked()) {
            list.get(v.getId()).check();
        } else {
            list.get(v.getId()).uncheck();
        }
        exibirBotoes();
    }

    /**
     * Exibe os botoes de mover,excluir e compartilhar caso houver imagens selecionadas
     */
    public void exibirBotoes() {
        // Checked selection shows buttons and labels and hides the ad area; otherwise the reverse.
        TableRow layoutBotoes = (TableRow) findViewById(R.id.layoutBotoes);
        TableRow layoutLabels = (TableRow) findViewById(R.id.layoutLabels);
        LinearLayout layoutAds = (LinearLayout) findViewById(R.id.layoutAds);
        if (temSelecionado()) {
            layoutBotoes.setVisibility(View.VISIBLE);
            layoutLabels.setVisibility(View.VISIBLE);
            layoutAds.setVisibility(View.GONE);
        } else {
            layoutBotoes.setVisibility(View.GONE);
            layoutLabels.setVisibility(View.GONE);
            layoutAds.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Executa o Toast
     *
     * @param texto (String)
     */
    public void exibirToast(String texto) {
        //Toast é uma mensagem de curta duração para feedback do usuário
        Toast toast = Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Sem matérias exibirImagem nunca rodou e não há loader
        if (mImageLoader == null)
            return;
        // Clear memory cache
        mImageLoader.clearMemoryCache();
        // Stop real-time loading of images
        mImageLoader.stop();

    }

    public void popularSpinner() {
        // Rebuilds listaMaterias from the subfolders of Menu.URL_RAIZ and binds it to the spinner.
        File caminho = new File(Menu.URL_RAIZ);
        File[] files = caminho.listFiles();
        Spinner spinnerMaterias = (Spinner) findViewById(R.id.SpinnerMaterias);
        listaMaterias.clear();
        // Only subfolders become subjects, and their order is whatever listFiles returns. Spinner
        // positions index listaMaterias directly.
        // Sem a pasta raiz listFiles dá null e a lista fica vazia.
        for (File inFile : files != null ? files : new File[0]) {
            if (inFile.isDirectory()) {
                listaMaterias.add(inFile.getName());
            }
        }
        // With no subject folders the spinner gets no adapter, so no selection event calls
        // exibirImagem.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, listaMaterias);
        if (!listaMaterias.isEmpty())
            spinnerMaterias.setAdapter(adapter);


    }

    /**
     * Collects the Uris of checked items for the share intent, or returns null when none is
     * checked.
     */
    public ArrayList<Uri> imagensCompartilhadas() {
        ArrayList<Uri> array = new ArrayList<Uri>();
        if (temSelecionado()) {
            for (int i = 0; i < cheks.size(); i++) {
                if (cheks.get(i).isChecked()) {
                    Item p = list.get(cheks.get(i).getId());
                    array.add(Uri.parse(p.getUrlImage()));
                }
            }
        } else
            array = null;
        return array;
    }

    /**
     * Reloads the selected subject's folder from the "Cópia Rápida" folder of external storage,
     * adding files in reverse listFiles order, e.g. [a, b, c] becomes [c, b, a], then configures
     * the shared loader and binds a new adapter.
     */
    public void exibirImagem() {
        Spinner spinnerMaterias = (Spinner) findViewById(R.id.SpinnerMaterias);
        list = new ArrayList<Item>();
        String materia = listaMaterias.get(spinnerMaterias.getSelectedItemPosition());
        String url = Environment.getExternalStorageDirectory().getPath() + "/Cópia Rápida/" + materia;

        File caminho = new File(url);
        File[] files = caminho.listFiles();

        for (int x = files.length - 1; x >= 0; x--) {
            list.add(new Item(files[x].getName(), "file://" + files[x].getAbsolutePath()));
        }

        DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Memory and disk caches are each 50 * 1024 * 1024 = 52,428,800 bytes, with five loading
        // threads.
        ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(Galeria.this)
                .defaultDisplayImageOptions(mDisplayImageOptions)
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(5)
                .writeDebugLogs()
                .build();
        // Initialize ImageLoader with configuration
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(conf);

        // Pauses image loading while the list scrolls or flings, to keep scrolling responsive.
        PauseOnScrollListener mPauseOnScrollListener = new PauseOnScrollListener(mImageLoader, true, true);

        listView = (ListView) findViewById(R.id.lvPosts);
        listView.setAdapter(new AdapterListView(this, list, mImageLoader));
        listView.setOnScrollListener(mPauseOnScrollListener);
    }

    /**
     * True as soon as one recorded checkbox is checked; an empty cheks gives false.
     */
    private boolean temSelecionado() {
        for (int i = 0; i < cheks.size(); i++) {
            if (cheks.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }
}
