package com.norsalor.bridgegate.cluster;

import com.google.common.base.Function;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.config.Config;
import com.hazelcast.topic.MessageListener;
import com.norsalor.bridgegate.cluster.hazelcast.HazelcastCluster;
import com.norsalor.bridgegate.events.BridgeGateEvent;
import com.norsalor.bridgegate.function.Function0;
import com.norsalor.bridgegate.settings.ClusterSettings;

import java.util.stream.IntStream;

import javax.annotation.Nullable;

/**
 * Cluster implementation using a Hazelcast distributed computing fabric as provider for cluster capability.
 * <p/>
 * Implementation for a Hazelcast client connecting to the cluster.
 */
public class ClusterClient extends HazelcastCluster implements Cluster 
{
  /**
   * A configured cluster file wins. Without one, the client is built only from the settings in
   * BridgeGate.xml.
   */
  protected static ClientConfig getClientConfig( ClusterSettings settings )
  {
    @SuppressWarnings("StaticPseudoFunctionalStyleMethod")
    ClientConfig config = settings.getConfigFileName().some(new Function<String, ClientConfig>() {
      @Nullable @Override public ClientConfig apply( String input ) {
        return overrideClientConfig( buildClientConfig( loadClusterConfig( input )), settings );
      }
    }).none( new Function0<ClientConfig>() {
      @Override public ClientConfig apply()
      {
        return getClientConfigBGXML( settings );

      }
    } );
    return config;
  }

  /**
   * Create a client cluster config using the settings retrieved from the BridgeGate.xml.
   * @param settings
   *   - the cluster settings to apply to the new config to create.
   * @return the client configuration.
   */
  public static ClientConfig getClientConfigBGXML( ClusterSettings settings )
  {
    ClientConfig config = new ClientConfig();

    if( settings.getClusterName().isSome() )
    {
      // The cluster name is taken from the setting's contained value, as in overrideClientConfig.
      for( String name : settings.getClusterName() )
      {
        config.setClusterName( name );
      }
    }
    config.getNetworkConfig().setAddresses( settings.getBindAddresses() );

    return config;
  }

  private static ClientConfig buildClientConfig( Config config )
  {
    ClientConfig clientConfig = new ClientConfig();

    // Any missing network, join or TCP/IP section yields an empty client config, so
    // overrideClientConfig then falls back to the bind addresses.
    if(config != null && config.getNetworkConfig() != null && config.getNetworkConfig().getJoin() != null && config.getNetworkConfig().getJoin().getTcpIpConfig() != null)
    {
      // Each TCP/IP member is added with 15 consecutive ports starting at the configured port
      for (String address: config.getNetworkConfig().getJoin().getTcpIpConfig().getMembers()) {
        // For example, port 5701 and member "h" add h:5701 through h:5715.
        IntStream.iterate( config.getNetworkConfig().getPort(), i -> i+1 )
                .limit( 15 )
                .forEach( i -> clientConfig.getNetworkConfig().addAddress( address+":"+i ) );
      }
    }

    return clientConfig;
  }

  private static ClientConfig overrideClientConfig( ClientConfig config, ClusterSettings settings )
  {
    // Loops over an optional cluster name, so the body runs at most once and only when a name is
    // present.
    for( String name : settings.getClusterName() )
    {
      config.setClusterName( name );
    }
    // Bind addresses are used only when the config file supplied no member addresses.
    if( config.getNetworkConfig().getAddresses().isEmpty() )
    {
      config.getNetworkConfig().setAddresses( settings.getBindAddresses() );
    }
    return config;
  }

  public ClusterClient( ClusterSettings settings )
  {
    // Connects to the cluster as a client at construction time.
    super(HazelcastClient.newHazelcastClient(
        getClientConfig( settings ) ) );
  }

  @Override
  public void subscribe( String topic, MessageListener<BridgeGateEvent> listener )
  {
    super.subscribe( topic, listener );
  }

  @Override
  public void leave()
  {
    // A client holds no partitions, so it shuts down without the member's safety check.
    instance.shutdown();
  }
}
