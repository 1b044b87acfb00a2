/*
 * Read-only JPQL lookups over restaurants, each filtering on a single field; numeric arguments act
 * as thresholds and boolean ones as exact matches.
 */
package com.cf.repository;

import com.cf.entity.RestaurantEntity;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * The finders return a raw List, so elements reach callers untyped; the annotation silences the
 * resulting warnings.
 */
@SuppressWarnings("rawtypes")
@Repository
public interface RestaurantRepository extends JpaRepository<RestaurantEntity, Long> {

    /**
     * Both sides are lowercased and the argument is wrapped in %, so "sol" matches "Bar Sol" as a
     * substring.
     */
    @Query("SELECT U FROM RestaurantEntity U WHERE LOWER(U.nombre) LIKE LOWER(concat('%', ?1, '%'))")
    List findByNombre(String nombre);

    /**
     * Inclusive upper bound: an argument of 20 returns restaurants priced 20 or less.
     */
    @Query("SELECT U FROM RestaurantEntity U WHERE U.precio <= ?1")
    List findByPrecio(Integer precio);

    @Query("SELECT U FROM RestaurantEntity U WHERE U.puntuacion >= ?1")
    List findByPuntuacion(Integer puntuacion);

    @Query("SELECT U FROM RestaurantEntity U WHERE U.certificado_face = ?1")
    List findByCertificadoFace(Boolean certificadoFace);

    @Query("SELECT U FROM RestaurantEntity U WHERE U.tapas = ?1")
    List findByTapas(Boolean tapas);

    @Query("SELECT U FROM RestaurantEntity U WHERE U.cerveza = ?1")
    List findByCerveza(Boolean cerveza);

    @Query("SELECT U FROM RestaurantEntity U WHERE U.restaurante = ?1")
    List findByRestaurante(Boolean restaurante);

    /**
     * Inclusive lower bound: an argument of 50 returns restaurants at 50 percent or more.
     */
    @Query("SELECT U FROM RestaurantEntity U WHERE U.porcentaje_gluten_free >= ?1")
    List findByPorcentaje_GF(Integer porcentajeGlutenFree);
}
