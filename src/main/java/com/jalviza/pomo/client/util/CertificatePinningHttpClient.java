/*
 * Builds OkHttp clients that pin certificates for one host. The constructor creates a
 * CertificatePinner, and each builder returned by getOkHttpClientBuilder has it attached, so every
 * call the base client prepares checks those pins.
 */
package com.jalviza.pomo.client.util;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

public class CertificatePinningHttpClient extends HttpClient {

    private CertificatePinner certificatePinner;

    public CertificatePinningHttpClient(String host, String[] pinnedApiCertificates) {
        setCertificatePinning(host, pinnedApiCertificates);
    }

    @Override
    protected OkHttpClient.Builder getOkHttpClientBuilder() {
        OkHttpClient.Builder builder = super.getOkHttpClientBuilder();
        // When no pinner was created, the plain base builder is returned and requests run without
        // pinning.
        return certificatePinner == null ? builder : builder.certificatePinner(certificatePinner);
    }

    public void setCertificatePinning(String host, String[] pinnedApiCertificates) {
        // A null host, or a null or empty pin array, leaves certificatePinner unset instead of
        // throwing.
        if (host == null || pinnedApiCertificates == null || pinnedApiCertificates.length == 0) {
            return;
        }
        // Remove protocol prefix from host if present
        if (host.contains("://")) {
            host = host.substring(host.indexOf("//") + 2);
        }
        certificatePinner = new CertificatePinner
                .Builder()
                .add(host, pinnedApiCertificates)
                .build();
    }

}
