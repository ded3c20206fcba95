package com.cytario.accela.datastructures;

/**
 * One fee of a record, built by Gson from an element of the fees "result" array. Only the
 * number of fees is read, so no JSON key is mapped.
 */
public class Fees extends AccelaDataStructure {

}
