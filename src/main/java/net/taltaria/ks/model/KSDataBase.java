/*
 * Empty KSBase subclass that serves as the shared parent type of KSData, KSDataHZ and KSDataXT.
 */
package net.taltaria.ks.model;

public class KSDataBase extends KSBase {

}
