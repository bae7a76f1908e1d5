package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import java.io.IOException;

public interface PdfRepository {

    interface PdfCallback {

        /**
         * Implementations may throw IOException while handling the PDF URL.
         */
        void onResponse(String pdfUrl, int result) throws IOException;

    }

    void getPdf(Context context, String entradaId, String tipoQr, PdfCallback callback);

}
