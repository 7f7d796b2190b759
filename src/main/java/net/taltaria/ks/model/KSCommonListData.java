package net.taltaria.ks.model;

/**
 * Reply of a record list ({"status":..,"msg":..,"data":[...]}); the rows are read from "data"
 * by KSCommonUtil, this class only checks that the reply parses.
 */
public class KSCommonListData extends KSBase {

}
