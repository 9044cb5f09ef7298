/*
 * Holds one ride's details as plain fields with getters and setters: address, payment, position,
 * server ids, safety contact and driver data. It also defines integer payment-method codes and the
 * driver-search time limit. No method checks or links fields, so each value is exactly what a
 * setter last stored, or the Java default.
 */
package com.dorrotro.passageiro.activities.corrida;

public class Corrida {

    /**
     * Integer codes meant for paymentMethod. The setter does not check them, so values outside 1
     * to 6 are stored as given.
     */
    public static final int PAYMENT_METHOD_CREDIT_CARD = 1;
    public static final int PAYMENT_METHOD_DEBIT_CARD = 2;
    public static final int PAYMENT_METHOD_PAYPAL = 3;
    public static final int PAYMENT_METHOD_CASH = 4;
    public static final int PAYMENT_METHOD_APP = 5;
    public static final int PAYMENT_METHOD_BOLETO = 6;

    /**
     * In milliseconds: 150000 ms is 2.5 minutes. BuscaMoto uses it as the full length of its
     * search countdown.
     */
    public static final int MAX_TIME_WAITING = 150000;

    /**
     * The address parts are free text and start as null until set.
     */
    private String rua;
    private String numero;
    private String bairro;
    private String cidade;
    private String estadoFederativo;
    private String pais;
    private String cep;
    private String referencia;
    private String notas;
    /**
     * Starts at 0, which matches none of the payment codes above.
     */
    private int paymentMethod;
    /**
     * Both start at 0.0 until set, the same value BuscaMoto sends for a missing position.
     */
    private double userLatitude;
    private double userLongitude;
    /**
     * Server-side ids are kept as strings, matching the string ids BuscaMoto receives and sends.
     */
    private String idCorridaOnServer;
    private String idUserOnServer;
    private String idMototaxiOnServer;
    private String idContatoDeSeguranca;
    private String paymentExtras;
    /**
     * These flags are separate from the matching id and driver fields; setting one does not change
     * the others.
     */
    private boolean hasContatoDeSeguranca;
    private boolean hasMototaxi;
    /**
     * Driver ratings, year and phone are strings, as the ride server returns them in BuscaMoto, so
     * no number parsing happens here.
     */
    private String mototaxiNome;
    private String mototaxiMoto;
    private String mototaxiMotoAno;
    private String mototaxiExperiencia;
    private String mototaxiAvaliacao;
    private String mototaxiAvaliacaoDaMoto;
    private String mototaxiCelular;
    private String mototaxiFotoRostoURL;
    private String mototaxiFotoMotoURL;
    /**
     * An int with no unit or range enforced here; it starts at 0.
     */
    private int paymentTroco;

    /**
     * Getters return the stored value as is; reference fields are returned without copying.
     */
    public int getPaymentTroco() {
        return paymentTroco;
    }

    public void setPaymentTroco(int paymentTroco) {
        this.paymentTroco = paymentTroco;
    }

    public String getPaymentExtras() {
        return paymentExtras;
    }

    /**
     * Stored as given; null is accepted.
     */
    public void setPaymentExtras(String paymentExtras) {
        this.paymentExtras = paymentExtras;
    }

    public double getUserLatitude() {
        return userLatitude;
    }

    /**
     * No range check: any double, including values outside valid latitudes, is kept.
     */
    public void setUserLatitude(double userLatitude) {
        this.userLatitude = userLatitude;
    }

    public double getUserLongitude() {
        return userLongitude;
    }

    /**
     * Like the latitude, any double is stored unchecked.
     */
    public void setUserLongitude(double userLongitude) {
        this.userLongitude = userLongitude;
    }

    public String getRua() {
        return rua;
    }

    public void setRua(String rua) {
        this.rua = rua;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEstadoFederativo() {
        return estadoFederativo;
    }

    public void setEstadoFederativo(String estadoFederativo) {
        this.estadoFederativo = estadoFederativo;
    }

    public String getPais() {
        return pais;
    }

    public void setPais(String pais) {
        this.pais = pais;
    }

    public String getCep() {
        return cep;
    }

    public void setCep(String cep) {
        this.cep = cep;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Expected to be one of the PAYMENT_METHOD codes, though any int is accepted.
     */
    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getIdCorridaOnServer() {
        return idCorridaOnServer;
    }

    /**
     * Null clears the id; nothing else here reacts to it.
     */
    public void setIdCorridaOnServer(String idCorridaOnServer) {
        this.idCorridaOnServer = idCorridaOnServer;
    }

    public String getIdUserOnServer() {
        return idUserOnServer;
    }

    public void setIdUserOnServer(String idUserOnServer) {
        this.idUserOnServer = idUserOnServer;
    }

    public String getIdMototaxiOnServer() {
        return idMototaxiOnServer;
    }

    public void setIdMototaxiOnServer(String idMototaxiOnServer) {
        this.idMototaxiOnServer = idMototaxiOnServer;
    }

    public String getIdContatoDeSeguranca() {
        return idContatoDeSeguranca;
    }

    public void setIdContatoDeSeguranca(String idContatoDeSeguranca) {
        this.idContatoDeSeguranca = idContatoDeSeguranca;
    }

    /**
     * The getter name adds "is" to the field name, giving the "isHas" prefix.
     */
    public boolean isHasContatoDeSeguranca() {
        return hasContatoDeSeguranca;
    }

    public void setHasContatoDeSeguranca(boolean hasContatoDeSeguranca) {
        this.hasContatoDeSeguranca = hasContatoDeSeguranca;
    }

    public boolean isHasMototaxi() {
        return hasMototaxi;
    }

    /**
     * Only the flag changes; the driver fields below keep whatever they held.
     */
    public void setHasMototaxi(boolean hasMototaxi) {
        this.hasMototaxi = hasMototaxi;
    }

    public String getMototaxiNome() {
        return mototaxiNome;
    }

    public void setMototaxiNome(String mototaxiNome) {
        this.mototaxiNome = mototaxiNome;
    }

    public String getMototaxiMoto() {
        return mototaxiMoto;
    }

    public void setMototaxiMoto(String mototaxiMoto) {
        this.mototaxiMoto = mototaxiMoto;
    }

    public String getMototaxiMotoAno() {
        return mototaxiMotoAno;
    }

    public void setMototaxiMotoAno(String mototaxiMotoAno) {
        this.mototaxiMotoAno = mototaxiMotoAno;
    }

    public String getMototaxiExperiencia() {
        return mototaxiExperiencia;
    }

    public void setMototaxiExperiencia(String mototaxiExperiencia) {
        this.mototaxiExperiencia = mototaxiExperiencia;
    }

    public String getMototaxiAvaliacao() {
        return mototaxiAvaliacao;
    }

    public void setMototaxiAvaliacao(String mototaxiAvaliacao) {
        this.mototaxiAvaliacao = mototaxiAvaliacao;
    }

    public String getMototaxiAvaliacaoDaMoto() {
        return mototaxiAvaliacaoDaMoto;
    }

    public void setMototaxiAvaliacaoDaMoto(String mototaxiAvaliacaoDaMoto) {
        this.mototaxiAvaliacaoDaMoto = mototaxiAvaliacaoDaMoto;
    }

    public String getMototaxiCelular() {
        return mototaxiCelular;
    }

    public void setMototaxiCelular(String mototaxiCelular) {
        this.mototaxiCelular = mototaxiCelular;
    }

    public String getMototaxiFotoRostoURL() {
        return mototaxiFotoRostoURL;
    }

    public void setMototaxiFotoRostoURL(String mototaxiFotoRostoURL) {
        this.mototaxiFotoRostoURL = mototaxiFotoRostoURL;
    }

    public String getMototaxiFotoMotoURL() {
        return mototaxiFotoMotoURL;
    }

    /**
     * Like the other URL field, stored as a plain string with no format check.
     */
    public void setMototaxiFotoMotoURL(String mototaxiFotoMotoURL) {
        this.mototaxiFotoMotoURL = mototaxiFotoMotoURL;
    }
}
