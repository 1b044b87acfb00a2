/*
 * Spring Data JPA access to users, covering login lookup, registration, profile edit and password
 * change. Each query that touches contrasena wraps the given value in MD5 on the database side, so
 * login compares against the hash that addUser or changePassword stored.
 */
package com.cf.repository;

import com.cf.entity.UserEntity;

import java.util.List;

import javax.transaction.Transactional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * Login returns a list, which is empty when the name or password does not match. updateUser leaves
 * the password untouched, and addUser omits id_usuario and sets fecha_alta with CURDATE().
 */
@Repository
public interface UserRepository extends JpaRepository<UserEntity, Long> {

    //Login (solo si existe el nombre del usuario y la contraseña)
    @Query("SELECT U FROM UserEntity U WHERE U.nombre_usuario = ?1 AND U.contrasena = MD5(?2)")
    List<UserEntity> login(String nombre_usuario, String contrasena);

    //Registrar usuario
    @Transactional
    @Modifying
    @Query(value = "insert into usuario (nombre_usuario, correo, provincia, fecha_alta, contrasena) VALUES " +
            "(:nombre_usuario,:correo, :provincia, CURDATE(), MD5(:contrasena))", nativeQuery = true)
    void addUser(String nombre_usuario, String correo, String provincia, String contrasena);

    //Actualización de los datos de usuario
    @Transactional
    @Modifying
    @Query(value = "UPDATE usuario t SET t.nombre_usuario = :nombre_usuario, " +
            "t.correo = :correo, t.provincia = :provincia WHERE t.id_usuario = :id", nativeQuery = true)
    void updateUser(Long id, String nombre_usuario, String correo, String provincia);

    //Cambio de contraseña
    @Transactional
    @Modifying
    @Query(value = "UPDATE usuario t SET t.contrasena = MD5(:contrasena) WHERE t.id_usuario = :id", nativeQuery = true)
    void changePassword(Long id, String contrasena);

}
