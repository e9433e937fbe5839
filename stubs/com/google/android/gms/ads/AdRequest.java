// Stand-in: substitui o pedido de anuncio do Google Mobile Ads, que nao esta aqui.
// Nao guarda nem envia nada.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public Builder setRequestAgent(String requestAgent) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
