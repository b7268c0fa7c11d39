/*
 * Boots the Spring application and wires its web security. HTTP Basic checks credentials against
 * the person table. A custom argument resolver then turns the authenticated user name into an
 * AuthorizationContext for controller parameters marked @AuthorizedContext. The same JdbcTemplate
 * backs the logins and the authorization queries.
 */
package de.braretix.profile.api;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.MethodParameter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.factory.PasswordEncoderFactories;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Scanning both package roots makes components under either tree into beans.
 */
@SpringBootApplication( scanBasePackages = { "de.braretix", "com.ellebex" } )
public class ProfileApiApplication implements WebMvcConfigurer
{
    private final JdbcTemplate _jdbcTemplate;

    public ProfileApiApplication( final JdbcTemplate jdbcTemplate )
    {
        _jdbcTemplate = jdbcTemplate;
    }

    public static void main( final String[] args )
    {
        SpringApplication.run( ProfileApiApplication.class, args );
    }

    @Override
    public void addArgumentResolvers( final List<HandlerMethodArgumentResolver> resolvers )
    {
        // A new AuthorizationContext is built per parameter and per request, so it never carries
        // state between requests.
        resolvers.add( new HandlerMethodArgumentResolver()
        {
            @Override
            public boolean supportsParameter( final MethodParameter parameter )
            {
                return parameter.hasParameterAnnotation( AuthorizedContext.class );
            }

            @Override
            public Object resolveArgument( final MethodParameter parameter, final ModelAndViewContainer mavContainer,
                    final NativeWebRequest webRequest, final WebDataBinderFactory binderFactory )
            {
                // getRemoteUser is the Basic login name, and every request must be authenticated,
                // so it is set by the time a controller runs.
                return new AuthorizationContext( new PersonId( webRequest.getRemoteUser() ), _jdbcTemplate );
            }
        } );
    }

    @Bean
    public SecurityFilterChain securityFilterChain( final HttpSecurity http ) throws Exception
    {
        // Every request needs a login, credentials come as HTTP Basic, and with CSRF disabled the
        // JSON PUT and POST calls need no token.
        return http.csrf( csrf -> csrf.disable() )
                .authorizeHttpRequests( requests -> requests.anyRequest().authenticated() )
                .httpBasic( Customizer.withDefaults() )
                .build();
    }

    @Bean
    public UserDetailsService userDetailsService()
    {
        // The login name is used directly as the person id; an unknown id throws
        // UsernameNotFoundException, which ends in 401.
        return username -> _jdbcTemplate.query( "SELECT password FROM person WHERE id = ?",
                ( rs, row ) -> User.withUsername( username ).password( rs.getString( 1 ) ).build(), username )
                .stream().findFirst().orElseThrow( () -> new UsernameNotFoundException( username ) );
    }

    @Bean
    public PasswordEncoder passwordEncoder()
    {
        // Stored hashes must start with an {id} prefix naming their algorithm; encode writes
        // bcrypt by default.
        return PasswordEncoderFactories.createDelegatingPasswordEncoder();
    }
}
