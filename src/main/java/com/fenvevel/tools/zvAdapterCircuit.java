package com.fenvevel.tools;

/**
 * Adaptateur de la liste des circuits du menu principal.
 */
public class zvAdapterCircuit {
}
