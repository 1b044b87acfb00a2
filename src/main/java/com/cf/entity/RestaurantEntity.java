/*
 * Maps one row of the "restaurante" table as a JPA entity, and Lombok @Data generates its getters,
 * setters, equals, hashCode and toString. Flags and numbers use wrapper types, so any column can
 * read as null.
 */
package com.cf.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "restaurante")
@Data
public class RestaurantEntity {
    /**
     * The database assigns the id on insert through an identity column, so it stays null until the
     * entity is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_restaurante;

    @Column(name = "nombre")
    private String nombre;

    @Column(name = "certificado_face")
    private Boolean certificado_face;

    @Column(name = "tapas")
    private Boolean tapas;

    @Column(name = "cerveza")
    private Boolean cerveza;

    @Column(name = "restaurante")
    private Boolean restaurante;

    @Column(name = "precio")
    private Integer precio;

    @Column(name = "puntuacion")
    private Integer puntuacion;

    @Column(name = "porcentaje_gluten_free")
    private Integer porcentaje_gluten_free;

    //Latitud
    @Column(name = "coordenada_x")
    private Double coordenada_x;

    //Longitud
    @Column(name = "coordenada_y")
    private Double coordenada_y;
}
