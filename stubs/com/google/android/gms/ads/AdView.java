// Stand-in: substitui o banner de anuncios do Google Mobile Ads, que nao esta aqui.
// Nao busca nem mostra anuncio nenhum: e um espaco vazio no layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //NAO CARREGA NADA
    public void loadAd(AdRequest adRequest) {
    }
}
