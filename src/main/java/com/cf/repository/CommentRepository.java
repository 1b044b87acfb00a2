/*
 * Spring Data JPA access to restaurant comments: a JPQL query reads them through the restaurante
 * association, while add, delete and update work directly on the comentario table with native SQL.
 * The write methods are @Modifying and @Transactional and return nothing, and addComment stamps
 * fecha_alta with the database's CURDATE() instead of taking a date from the caller.
 */
package com.cf.repository;

import com.cf.entity.CommentEntity;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CommentRepository extends JpaRepository<CommentEntity, Long> {

    /**
     * Matches on the linked restaurant's id_restaurante, so a restaurant with no comments yields
     * an empty list rather than null.
     */
    @Query("SELECT U FROM CommentEntity U WHERE U.restaurante.id_restaurante = ?1")
    List<CommentEntity> findCommentsByRestId(Long idRestaurante);

    //Añadir comentario
    @Transactional
    @Modifying
    @Query(value = "insert into comentario (id_restaurante, id_usuario, descripcion, puntuacion, fecha_alta) VALUES " +
            "(:id_restaurante,:id_usuario, :descripcion, :puntuacion, CURDATE())",
            nativeQuery = true)
    void addComment(Long id_restaurante, Long id_usuario, String descripcion, Integer puntuacion);

    //Borrar comentario
    @Transactional
    @Modifying
    @Query(value = "DELETE FROM comentario WHERE id_comentario = :id_comentario", nativeQuery = true)
    void deleteComment(Long id_comentario);

    //Editar comentario
    @Transactional
    @Modifying
    @Query(value = "UPDATE comentario t SET t.descripcion = :descripcion, t.puntuacion = :puntuacion " +
            "WHERE t.id_comentario = :id_comentario", nativeQuery = true)
    void updateComment(Long id_comentario, String descripcion, Integer puntuacion);

}
