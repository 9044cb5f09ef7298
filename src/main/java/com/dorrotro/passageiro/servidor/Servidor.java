/*
 * Declares the Servidor class, which has no fields or methods.
 */
package com.dorrotro.passageiro.servidor;

public class Servidor {

}
