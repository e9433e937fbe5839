package teltelin.copiarapida;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class Visualizar extends AppCompatActivity {

    /**
     * Chamado quando a atividade é criada. Recebe da Galeria as URLs de todas as fotos ("array")
     * e a posicao da foto clicada ("id")
     *
     * @param savedInstanceState (Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizar);
        final ArrayList<String> urls = getIntent().getStringArrayListExtra("array");
        int id = getIntent().getIntExtra("id", 0);

        //O IMAGELOADER JA FOI INICIADO PELA GALERIA
        final ImageLoader imageLoader = ImageLoader.getInstance();

        //UMA PAGINA POR FOTO, ARRASTANDO PASSA PARA AS OUTRAS
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imagem = new ImageView(Visualizar.this);
                imageLoader.displayImage(urls.get(position), imagem);
                container.addView(imagem);
                return imagem;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(id);
    }
}
