/*
 * Exposes restaurant, user and comment data as HTTP endpoints, each handler delegating to one of
 * three injected repositories and returning entities that Spring serializes as the response body.
 * Lookups by id turn a missing row into 404, and a failed login into 401. Writes that return
 * something read the row back afterwards, so the response reflects what was stored. The search
 * endpoint intersects one repository query per supplied filter through compareArrays, and the city
 * endpoint filters every restaurant by the haversine distance from calculateDist.
 */
package com.cf.controller;

import com.cf.entity.CommentEntity;
import com.cf.entity.RestaurantEntity;
import com.cf.entity.UserEntity;
import com.cf.repository.CommentRepository;
import com.cf.repository.RestaurantRepository;
import com.cf.repository.UserRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
public class ApplicationController {

    /**
     * With required=true, startup fails if no matching repository bean exists, so the handlers use
     * these fields without null checks.
     */
    @Autowired(required = true)
    RestaurantRepository restaurantRepository;

    @Autowired(required = true)
    UserRepository userRepository;

    @Autowired(required = true)
    CommentRepository commentRepository;

    //Para el json de todos los restaurantes -> /findAllRestaurant
    @GetMapping(path = "/findAllRestaurant")
    public List getAll(){
        return restaurantRepository.findAll();
    }
    //Para el json de un solo restaurante -> /findRestaurantById?id=XX (numero de id del restaurante)
    @RequestMapping(value = "/findRestaurantById", method = RequestMethod.GET)
    public @ResponseBody RestaurantEntity getOne(@RequestParam("id") Long id){
        // findById yields an Optional, and an absent id becomes an HTTP 404 instead of a null
        // body.
        return restaurantRepository.findById(id).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
    }
    //Para el login -> /login?user=XX&password=XX (con el usuario y contrasena)
    @RequestMapping(value = "/login", method = RequestMethod.GET)
    public @ResponseBody UserEntity login(@RequestParam("user") String usuario, @RequestParam("password") String contrasena){
        // The credentials go to the repository query as received, and if several rows match only
        // the first is returned.
        List<UserEntity> lista= userRepository.login(usuario, contrasena);
        // An empty result becomes 401 whether the name or the password was wrong, so the client is
        // not told which part failed.
        if(lista.isEmpty()){
            throw new ResponseStatusException(HttpStatus.UNAUTHORIZED);
        }
        return lista.get(0);
    }
    //Para la informacion de un usuario -> /findUserById?id=XX (con el ID del usuario)
    @RequestMapping(value="/findUserById", method= RequestMethod.GET)
    public @ResponseBody UserEntity getOneUser(@RequestParam("id") Long id){
        return userRepository.findById(id).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND));
    }
    //Para meter nuevo usuario -> /addUser (con un JSON con los datos correspondientes)
    @RequestMapping(value="/addUser", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody UserEntity addUser(@RequestBody UserEntity body){
        // Only name, email, province and password are taken from the body, so any id sent by the
        // client is ignored.
        userRepository.addUser(body.getNombre_usuario(),body.getCorreo(),body.getProvincia(),body.getContrasena());
        // Reads the new row back through the login query so the response carries the stored entity
        // with its id; if nothing is found, get(0) throws IndexOutOfBoundsException.
        List<UserEntity> lista=userRepository.login(body.getNombre_usuario(), body.getContrasena());
        return lista.get(0);
    }
    //Para modificar un usuario -> /updateUser (con un JSON con los datos a cambiar)
    @RequestMapping(value="/updateUser", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody Optional<UserEntity> updateUser(@RequestBody UserEntity body){
        // The body's id selects the row, and name, email and province are passed on; the password
        // is changed only through changePassword.
        userRepository.updateUser(body.getId_usuario(),body.getNombre_usuario(),
                body.getCorreo(), body.getProvincia());
        // Reads the row again after the update; an unknown id gives an empty Optional rather than
        // a 404.
        return userRepository.findById(body.getId_usuario());
    }
    //Para modificar la contrasena del usuario -> /changePassword (con un JSON con la
    // nueva contrasena)
    @RequestMapping(value="/changePassword", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody UserEntity changePassword(@RequestBody UserEntity body){
        // Only the id and password fields of the body are read.
        userRepository.changePassword(body.getId_usuario(), body.getContrasena());
        return null;
    }
    //Para coger los comentarios relacionados con un restaurante -> /findCommentsByRestId?id_restaurante=XX
    @RequestMapping(value="/findCommentsByRestId", method = RequestMethod.GET)
    public @ResponseBody List<CommentEntity> getCommentByRestId(@RequestParam("id_restaurante") Long id){
        return commentRepository.findCommentsByRestId(id);
    }
    //Para calcular los restaurantes a una cierta distancia de un punto -> /findRestaurantInCity
    @RequestMapping(value="/findRestaurantInCity", method= RequestMethod.GET)
    public @ResponseBody List<RestaurantEntity> getRestByCity(@RequestParam("long") Double longitud,
                                                              @RequestParam("lat") Double latitud, @RequestParam("dist") Integer dist){
        // Loads every restaurant and keeps those strictly closer than dist metres, so dist=500
        // keeps places under half a kilometre. The restaurant's coordenada_x and coordenada_y fill
        // the first two arguments of calculateDist, and the request's lat and long fill the last
        // two.
        return restaurantRepository.findAll().stream().filter(rt->calculateDist(rt.getCoordenada_x(), rt.getCoordenada_y(),
                latitud, longitud)<dist).collect(Collectors.toList());
    }
    //Para hacer la búsqueda con filtros
    @RequestMapping(value="/search", method = RequestMethod.GET)
    public @ResponseBody List<RestaurantEntity> getByAttr(@RequestParam(value="nombre", required = false) String nombre,
                                                                @RequestParam (value="certificado_face", required = false) Boolean certificado_face,
                                                                @RequestParam (value="tapas", required = false) Boolean tapas,
                                                                @RequestParam (value="cerveza", required = false) Boolean cerveza,
                                                                @RequestParam (value="restaurante", required = false) Boolean restaurante,
                                                                @RequestParam (value="precio", required = false) Integer precio,
                                                                @RequestParam (value="puntuacion", required = false) Integer puntuacion,
                                                                @RequestParam (value="porcentaje_gluten_free", required = false) Integer porcentaje_gluten_free){

        // There is one list per optional filter, and each is filled from the repository only when
        // its parameter is present.
        List<RestaurantEntity> arrayIdsNombre = new ArrayList<>();
        List<RestaurantEntity> arrayIdsCertificadoFace= new ArrayList<>();
        List<RestaurantEntity> arrayIdsTapas= new ArrayList<>();
        List<RestaurantEntity> arrayIdsCerveza= new ArrayList<>();
        List<RestaurantEntity> arrayIdsRestaurante= new ArrayList<>();
        List<RestaurantEntity> arrayIdsPrecio= new ArrayList<>();
        List<RestaurantEntity> arrayIdsPuntuacion= new ArrayList<>();
        List<RestaurantEntity> arrayIdsPorcentaje_GF= new ArrayList<>();
        List<RestaurantEntity> total= new ArrayList<>();

        // The first filter that is present seeds total directly, because intersecting with the
        // initially empty total would always give nothing.
        Boolean noFilterYet= true;

        // Example: with nombre and tapas=true, total becomes the name matches and then keeps only
        // those also among the tapas matches. A filter that matches nothing empties total, and
        // every later intersection then stays empty.
        if(nombre!=null){
            arrayIdsNombre= restaurantRepository.findByNombre(nombre);
            if(noFilterYet){
                total=arrayIdsNombre;
            }else{
                total=compareArrays(total,arrayIdsNombre);
            }
            noFilterYet=false;
        }
        // Each later block follows the same seed-or-intersect pattern, and the block order fixes
        // the result order, because compareArrays keeps the order of its first argument.
        if(certificado_face!=null){
            arrayIdsCertificadoFace= restaurantRepository.findByCertificadoFace(certificado_face);
            if(noFilterYet){
                total=arrayIdsCertificadoFace;
            }else{
                total=compareArrays(total,arrayIdsCertificadoFace);
            }
            noFilterYet=false;
        }
        if(tapas!=null){
            arrayIdsTapas= restaurantRepository.findByTapas(tapas);
            if(noFilterYet){
                total=arrayIdsTapas;
            }else{
                total=compareArrays(total,arrayIdsTapas);
            }
            noFilterYet=false;
        }
        if(cerveza!=null){
            arrayIdsCerveza= restaurantRepository.findByCerveza(cerveza);
            if(noFilterYet){
                total=arrayIdsCerveza;
            }else{
                total=compareArrays(total,arrayIdsCerveza);
            }
            noFilterYet=false;
        }
        if(restaurante!=null){
            arrayIdsRestaurante= restaurantRepository.findByRestaurante(restaurante);
            if(noFilterYet){
                total=arrayIdsRestaurante;
            }else{
                total=compareArrays(total,arrayIdsRestaurante);
            }
            noFilterYet=false;
        }
        if(precio!=null){
            arrayIdsPrecio= restaurantRepository.findByPrecio(precio);
            if(noFilterYet){
                total=arrayIdsPrecio;
            }else{
                total=compareArrays(total,arrayIdsPrecio);
            }
            noFilterYet=false;
        }
        if(puntuacion!=null){
            arrayIdsPuntuacion= restaurantRepository.findByPuntuacion(puntuacion);
            if(noFilterYet){
                total=arrayIdsPuntuacion;
            }else{
                total=compareArrays(total,arrayIdsPuntuacion);
            }
            noFilterYet=false;
        }
        if(porcentaje_gluten_free!=null){
            arrayIdsPorcentaje_GF= restaurantRepository.findByPorcentaje_GF(porcentaje_gluten_free);
            if(noFilterYet){
                total=arrayIdsPorcentaje_GF;
            }else{
                total=compareArrays(total,arrayIdsPorcentaje_GF);
            }
            noFilterYet=false;
        }
        // With no parameters at all, the search returns every restaurant rather than an empty
        // list.
        if(noFilterYet){
            total=restaurantRepository.findAll();
        }
        return total;
    }
    //Para meter un comentario -> /addComment (JSON con los datos del comentario)
    @RequestMapping(value="/addComment", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody UserEntity addComment(@RequestBody CommentEntity body){
        // Only the ids of the nested restaurant and user objects are used, and fecha_alta is not
        // passed. If either object is missing from the JSON, the getter is called on null and
        // throws NullPointerException before any insert.
        commentRepository.addComment(body.getRestaurante().getId_restaurante(),
                body.getUsuario().getId_usuario(), body.getDescripcion(), body.getPuntuacion() );
        return null;
    }
    //Para borrar un comentario -> /deleteComment
    @RequestMapping(value="/deleteComment", method = RequestMethod.DELETE, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody void deleteComment(@RequestBody CommentEntity body){
        // Only id_comentario of the body is read, and consumes requires the DELETE request to
        // carry a JSON body.
        commentRepository.deleteComment(body.getId_comentario());
    }
    //Para actualizar un comentario -> /updateComment
    @RequestMapping(value="/updateComment", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody void updateComment(@RequestBody CommentEntity body){
        // The id selects the comment, and only the text and score are passed to the update.
        commentRepository.updateComment(body.getId_comentario(), body.getDescripcion(), body.getPuntuacion());
    }

    //METODOS EXTRAS
    //Metodo extra para las comparaciones de búsqueda
    public List<RestaurantEntity> compareArrays(List<RestaurantEntity> array1, List<RestaurantEntity> array2){
        // Returns the elements of array1 whose id also occurs in array2, in array1's order, by
        // comparing every pair. Example: ids [1,2,3] and [2,3,4] give [2,3]. An id repeated in
        // array2 adds the array1 element once per repeat, and Objects.equals counts two null ids
        // as equal.
        List<RestaurantEntity> common = new ArrayList<>();
        Long id1,id2;
        for(int i=0; i< array1.size(); i++){
            for(int j=0;j<array2.size();j++){
                id1= array1.get(i).getId_restaurante();
                id2= array2.get(j).getId_restaurante();
                if(Objects.equals(id1, id2)){
                    common.add(array1.get(i));
                }
            }
        }
        return common;

    }

    //Calcular la distancia entre 2 puntos en metros (método extra)
    public Double calculateDist(Double lat1, Double lon1, Double lat2, Double lon2){
        // Uses the haversine formula, with R as the Earth's equatorial radius in kilometres and
        // degrees turned into radians by multiplying by π/180.
        Double R=6378.137;
        Double dLat=lat2*Math.PI/180-lat1*Math.PI/180;
        Double dLon=lon2*Math.PI/180-lon1*Math.PI/180;
        // a is the squared half-chord between the points, and c is the central angle in radians.
        Double a=Math.sin(dLat/2)*Math.sin(dLat/2)+Math.cos(lat1*Math.PI/180)*
                Math.cos(lat2*Math.PI/180)*Math.sin(dLon/2)*Math.sin(dLon/2);
        Double c=2*Math.atan2(Math.sqrt(a),Math.sqrt(1-a));
        // Example: two points one degree of latitude apart give dLat≈0.017453 rad, c≈0.017453 and
        // d≈111.32 km.
        Double d=R*c;
        // Scales the result to metres, so the example returns about 111319, which is the unit
        // getRestByCity compares dist against.
        return d*1000;
    }
}
