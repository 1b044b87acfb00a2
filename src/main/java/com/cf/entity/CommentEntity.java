/*
 * Maps one row of the comentario table and links each comment to a restaurant and a user through
 * the id_restaurante and id_usuario join columns. Lombok's @Data generates the getters the
 * controller calls.
 */
package com.cf.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "comentario")
@Data
public class CommentEntity {
    /**
     * The database assigns this id on insert, so new comments are sent without one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_comentario;

    @ManyToOne
    @JoinColumn(name = "id_restaurante")
    private RestaurantEntity restaurante;

    @ManyToOne
    @JoinColumn(name = "id_usuario")
    private UserEntity usuario;

    @Column(name="descripcion")
    private String descripcion;

    @Column(name = "puntuacion")
    private Integer puntuacion;

    @Column(name = "fecha_alta")
    private String fecha_alta;
}
