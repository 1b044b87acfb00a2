/*
 * Maps one row of the "usuario" table as a JPA entity with Lombok-generated accessors; the
 * database identity column assigns the id on insert.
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
@Table(name = "usuario")
@Data
public class UserEntity {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id_usuario;

    @Column(name = "nombre_usuario")
    private String nombre_usuario;

    @Column(name = "correo")
    private String correo;

    @Column(name = "provincia")
    private String provincia;

    @Column(name = "contrasena")
    private String contrasena;

    /**
     * Held as text rather than a date type; the tests expect an ISO yyyy-MM-dd string here.
     */
    @Column(name = "fecha_alta")
    private String fecha_alta;
}
