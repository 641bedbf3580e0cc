package com.galbevio.bizarrapp;

/**
 * Plain holder with no setters: title, subtitle and the raw resource id used to play and share the
 * sound.
 */
public class Item {

    // Creamos las variables.
    private String titulo;
    private String subtitulo;
    private Integer itemID;


    // Creamos el titulo, el subtitulo y el itemID.
    public Item(String t, String s, Integer id) {

        titulo = t;
        subtitulo = s;
        itemID = id;

    }

    // Nos permite llamar al titulo en el adapter
    public String getTitulo() {
        return titulo;
    }

    // Nos permite llamar al subtitulo en el adapter
    public String getSubtitulo() {
        return subtitulo;
    }

    // Nos permite llamar al itemID en el adapter
    public Integer getItemID() {
        return itemID;
    }



}
