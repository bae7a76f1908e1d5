package es.quaretor.ecoparquesusuarios.repositories;

import android.content.Context;

import java.io.IOException;

public interface PdfRepository {

    interface PdfCallback {

        /**
         * Implementations may throw IOException while handling the PDF.
         */
        void onResponse(String pdf, int result) throws IOException;

    }

    void getPdf(Context context, String entradaId, String idioma, PdfCallback callback);

}
