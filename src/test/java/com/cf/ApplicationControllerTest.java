/*
 * Exercises the application's HTTP endpoints end to end through MockMvc against a real database,
 * checking both JSON responses and what the repositories hold afterwards. Before every test the
 * three tables are emptied and two restaurants with opposite flags are stored, so each test starts
 * from the same known rows. Small helpers build JSON bodies by string concatenation, send them
 * expecting 200 OK, create a user and read back its generated id, post a comment, and collect the
 * "nombre" of each element in a list response. Ids are taken from saved entities or responses
 * rather than written as literals, because the database generates them.
 */
package com.cf;

import static org.hamcrest.Matchers.contains;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.request;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.cf.entity.CommentEntity;
import com.cf.entity.RestaurantEntity;
import com.cf.repository.CommentRepository;
import com.cf.repository.RestaurantRepository;
import com.cf.repository.UserRepository;
import com.jayway.jsonpath.JsonPath;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.util.DigestUtils;

//Pruebas de cada servicio sobre MariaDB local, en una base de datos propia (cf_test)
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://localhost:3306/cf_test?createDatabaseIfNotExist=true")
@AutoConfigureMockMvc
class ApplicationControllerTest {

    /**
     * Sends requests through the Spring MVC stack without starting a server.
     */
    @Autowired
    MockMvc mvc;

    @Autowired
    RestaurantRepository restaurantRepository;

    @Autowired
    UserRepository userRepository;

    @Autowired
    CommentRepository commentRepository;

    /**
     * Rebuilt before each test: espiga has the certificate and restaurant flags, price 2, score 4
     * and 100 gluten-free; trigo has beer, price 1, score 3 and 50 gluten-free.
     */
    RestaurantEntity espiga;
    RestaurantEntity trigo;

    @BeforeEach
    void vaciar() {
        // Comments refer to a user and a restaurant, so they are deleted before the rows they
        // point to; the bulk deletes skip loading entities.
        commentRepository.deleteAllInBatch();
        userRepository.deleteAllInBatch();
        restaurantRepository.deleteAllInBatch();
        // Espiga is saved first, and the unfiltered list assertions expect it first.
        espiga = restaurante("La Espiga Libre", true, 2, 4, 100, 40.4168, -3.7038);
        trigo = restaurante("Bar Trigo", false, 1, 3, 50, 41.3874, 2.1686);
    }

    //Restaurante con certificado_face y restaurante = sello, cerveza = !sello, tapas siempre
    RestaurantEntity restaurante(String nombre, boolean sello, int precio, int puntuacion, int porcentaje_gluten_free,
                                 double coordenada_x, double coordenada_y) {
        // The single flag drives three columns: sello=true gives the certificate and restaurant
        // flags but no beer, and false gives the reverse; the saved entity carries the generated
        // id.
        RestaurantEntity rt = new RestaurantEntity();
        rt.setNombre(nombre);
        rt.setCertificado_face(sello);
        rt.setTapas(true);
        rt.setCerveza(!sello);
        rt.setRestaurante(sello);
        rt.setPrecio(precio);
        rt.setPuntuacion(puntuacion);
        rt.setPorcentaje_gluten_free(porcentaje_gluten_free);
        rt.setCoordenada_x(coordenada_x);
        rt.setCoordenada_y(coordenada_y);
        return restaurantRepository.save(rt);
    }

    ResultActions enviar(HttpMethod metodo, String ruta, String json) throws Exception {
        // Every call made here fails the test unless the status is 200, so only requests expected
        // to succeed go through it.
        return mvc.perform(request(metodo, ruta).contentType(MediaType.APPLICATION_JSON).content(json))
                .andExpect(status().isOk());
    }

    ResultActions usuario(String nombre, String contrasena) throws Exception {
        return enviar(HttpMethod.POST, "/addUser", "{\"nombre_usuario\":\"" + nombre + "\",\"correo\":\"" + nombre
                + "@cf.es\",\"provincia\":\"Madrid\",\"contrasena\":\"" + contrasena + "\"}");
    }

    Long idUsuario(String nombre) throws Exception {
        // Always registers with the password "secreta", which login and changePassword rely on.
        String json = usuario(nombre, "secreta").andReturn().getResponse().getContentAsString();
        // JsonPath yields Integer or Long depending on the value's size, so the id is read as
        // Number and widened.
        return ((Number) JsonPath.read(json, "$.id_usuario")).longValue();
    }

    void comentar(Long id_restaurante, Long id_usuario, String descripcion) throws Exception {
        // Restaurant and user go as nested objects holding only their ids; the score is fixed at
        // 4.
        enviar(HttpMethod.POST, "/addComment", "{\"restaurante\":{\"id_restaurante\":" + id_restaurante
                + "},\"usuario\":{\"id_usuario\":" + id_usuario + "},\"descripcion\":\"" + descripcion + "\",\"puntuacion\":4}");
    }

    List<String> nombres(String ruta) throws Exception {
        // The list keeps response order, so comparing it with assertEquals checks order as well as
        // content.
        return JsonPath.read(mvc.perform(get(ruta)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString(), "$[*].nombre");
    }

    @Test
    void findAllRestaurant() throws Exception {
        assertEquals(List.of("La Espiga Libre", "Bar Trigo"), nombres("/findAllRestaurant"));
    }

    @Test
    void findRestaurantById() throws Exception {
        // Looks trigo up by its generated id; coordenada_y holds its longitude.
        mvc.perform(get("/findRestaurantById?id=" + trigo.getId_restaurante()))
                .andExpect(jsonPath("$.nombre").value("Bar Trigo"))
                .andExpect(jsonPath("$.coordenada_y").value(2.1686));
    }

    @Test
    void addUserGuardaMd5YFecha() throws Exception {
        // The response must hold the lowercase hex MD5 of the plain password instead of the
        // password, and today's date as LocalDate.toString writes it.
        usuario("ana", "secreta")
                .andExpect(jsonPath("$.nombre_usuario").value("ana"))
                .andExpect(jsonPath("$.contrasena").value(DigestUtils.md5DigestAsHex("secreta".getBytes())))
                .andExpect(jsonPath("$.fecha_alta").value(LocalDate.now().toString()));
    }

    @Test
    void login() throws Exception {
        Long id = idUsuario("ana");
        mvc.perform(get("/login?user=ana&password=secreta")).andExpect(jsonPath("$.id_usuario").value(id));
        // A wrong password answers 401.
        mvc.perform(get("/login?user=ana&password=mala")).andExpect(status().isUnauthorized());
    }

    @Test
    void findUserById() throws Exception {
        Long id = idUsuario("ana");
        // Checks the address that usuario built from the name.
        mvc.perform(get("/findUserById?id=" + id)).andExpect(jsonPath("$.correo").value("ana@cf.es"));
    }

    @Test
    void updateUser() throws Exception {
        Long id = idUsuario("ana");
        // The body carries no contrasena, and only the three changed fields are checked.
        enviar(HttpMethod.POST, "/updateUser", "{\"id_usuario\":" + id
                + ",\"nombre_usuario\":\"ana2\",\"correo\":\"a2@cf.es\",\"provincia\":\"Toledo\"}")
                .andExpect(jsonPath("$.nombre_usuario").value("ana2"))
                .andExpect(jsonPath("$.correo").value("a2@cf.es"))
                .andExpect(jsonPath("$.provincia").value("Toledo"));
    }

    @Test
    void changePassword() throws Exception {
        Long id = idUsuario("ana");
        enviar(HttpMethod.POST, "/changePassword", "{\"id_usuario\":" + id + ",\"contrasena\":\"nueva\"}");
        // The new password logs in, and a repository lookup with the old plain password finds
        // nothing.
        mvc.perform(get("/login?user=ana&password=nueva")).andExpect(jsonPath("$.id_usuario").value(id));
        assertTrue(userRepository.login("ana", "secreta").isEmpty());
    }

    @Test
    void addComment() throws Exception {
        Long id = idUsuario("ana");
        comentar(espiga.getId_restaurante(), id, "Muy bueno");
        // The tables were emptied before the test, so the only comment sits at index 0.
        CommentEntity comentario = commentRepository.findAll().get(0);
        assertEquals("Muy bueno", comentario.getDescripcion());
        assertEquals(espiga.getId_restaurante(), comentario.getRestaurante().getId_restaurante());
        assertEquals(id, comentario.getUsuario().getId_usuario());
        // The request sends no date, so the server fills in fecha_alta with today's date.
        assertEquals(LocalDate.now().toString(), comentario.getFecha_alta());
    }

    @Test
    void findCommentsByRestIdSoloDeEseRestaurante() throws Exception {
        Long id = idUsuario("ana");
        comentar(espiga.getId_restaurante(), id, "Muy bueno");
        comentar(trigo.getId_restaurante(), id, "Regular");
        // Each restaurant gets one comment; contains demands exactly one matching element, so
        // espiga's comment must not appear.
        mvc.perform(get("/findCommentsByRestId?id_restaurante=" + trigo.getId_restaurante()))
                .andExpect(jsonPath("$[*].descripcion", contains("Regular")));
    }

    @Test
    void updateComment() throws Exception {
        comentar(espiga.getId_restaurante(), idUsuario("ana"), "Muy bueno");
        Long id_comentario = commentRepository.findAll().get(0).getId_comentario();
        enviar(HttpMethod.POST, "/updateComment",
                "{\"id_comentario\":" + id_comentario + ",\"descripcion\":\"Excelente\",\"puntuacion\":5}");
        CommentEntity comentario = commentRepository.findById(id_comentario).get();
        assertEquals("Excelente", comentario.getDescripcion());
        assertEquals(5, comentario.getPuntuacion());
    }

    @Test
    void deleteComment() throws Exception {
        comentar(espiga.getId_restaurante(), idUsuario("ana"), "Muy bueno");
        Long id_comentario = commentRepository.findAll().get(0).getId_comentario();
        // The id travels in a JSON body on a DELETE request.
        enviar(HttpMethod.DELETE, "/deleteComment", "{\"id_comentario\":" + id_comentario + "}");
        assertTrue(commentRepository.findAll().isEmpty());
    }

    /**
     * From (40.42, -3.70) to espiga (40.4168, -3.7038) is 0.0032° of latitude, about 356 m, and
     * 0.0038° of longitude, about 322 m at that latitude, roughly 480 m combined, so dist is in
     * metres; a radius of 1000 keeps espiga and 400 drops it, while trigo lies hundreds of
     * kilometres away.
     */
    @Test
    void findRestaurantInCitySoloDentroDeLaDistancia() throws Exception {
        //A unos 480 metros de La Espiga Libre
        assertEquals(List.of("La Espiga Libre"), nombres("/findRestaurantInCity?long=-3.70&lat=40.42&dist=1000"));
        assertEquals(List.of(), nombres("/findRestaurantInCity?long=-3.70&lat=40.42&dist=400"));
    }

    @Test
    void search() throws Exception {
        // Only trigo has cerveza=true, since it was built with sello=false.
        assertEquals(List.of("Bar Trigo"), nombres("/search?cerveza=true"));
    }

    @Test
    void searchCruzaLosFiltrosYSinFiltroDevuelveTodos() throws Exception {
        // Both have tapas, so precio=1 alone decides: trigo (1) stays and espiga (2) goes.
        assertEquals(List.of("Bar Trigo"), nombres("/search?tapas=true&precio=1"));
        assertEquals(List.of("La Espiga Libre"), nombres("/search?tapas=true&restaurante=true&puntuacion=4"));
        // Trigo matches the name but lacks the certificate, and espiga has the certificate but not
        // the name, so the empty list shows the filters combine with AND.
        assertEquals(List.of(), nombres("/search?nombre=trigo&certificado_face=true"));
        assertEquals(List.of("La Espiga Libre", "Bar Trigo"), nombres("/search"));
    }

    @Test
    void searchNombreParcialYLimites() throws Exception {
        // Upper-case partial text still finds "La Espiga Libre", so the name match ignores case
        // and position.
        assertEquals(List.of("La Espiga Libre"), nombres("/search?nombre=ESPIGA"));
        // Price 1 keeps only trigo, score 4 only espiga (trigo has 3), and gluten-free 100 only
        // espiga (trigo has 50).
        assertEquals(List.of("Bar Trigo"), nombres("/search?precio=1"));
        assertEquals(List.of("La Espiga Libre"), nombres("/search?puntuacion=4"));
        assertEquals(List.of("La Espiga Libre"), nombres("/search?porcentaje_gluten_free=100"));
    }

    @Test
    void erroresDeLaPeticion() throws Exception {
        // Omitting the required id parameter yields 400.
        mvc.perform(get("/findRestaurantById")).andExpect(status().isBadRequest());
        // A non-JSON content type on addUser yields 415.
        mvc.perform(post("/addUser").contentType(MediaType.TEXT_PLAIN).content("ana"))
                .andExpect(status().isUnsupportedMediaType());
    }
}
