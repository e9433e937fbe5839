package teltelin.copiarapida;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter da lista de fotos da Galeria
 */
public class AdapterListView extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Item> itens;
    private ImageLoader imageLoader;

    public AdapterListView(Context context, List<Item> itens, ImageLoader imageLoader) {
        this.mInflater = LayoutInflater.from(context);
        this.itens = itens;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return itens.size();
    }

    public Item getItem(int position) {
        return itens.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Monta a linha. A linha e o checkbox recebem a posicao como id, que a Galeria le em
     * itemLayoutOnClick e checkOnClick (ligados pelo android:onClick do layout)
     */
    public View getView(int position, View view, ViewGroup parent) {
        ItemHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.item_list, parent, false);
            holder = new ItemHolder();
            holder.imagem = (ImageView) view.findViewById(R.id.imagem);
            holder.titulo = (TextView) view.findViewById(R.id.titulo);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            view.setTag(holder);
        } else {
            //LINHA REAPROVEITADA: OS IDS JA FORAM TROCADOS PELA POSICAO
            holder = (ItemHolder) view.getTag();
        }
        Item item = itens.get(position);
        view.setId(position);
        holder.checkBox.setId(position);
        holder.checkBox.setChecked(item.isChecked());
        holder.titulo.setText(item.getTitle());
        imageLoader.displayImage(item.getUrlImage(), holder.imagem);
        return view;
    }

    private static class ItemHolder {
        ImageView imagem;
        TextView titulo;
        CheckBox checkBox;
    }
}
