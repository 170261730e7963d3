/*
 * Builds and starts a Hazelcast member with every discovery it configures turned off, which
 * LocalCluster uses to serve maps within one process. getClusterConfig disables multicast, TCP/IP,
 * the cloud and Kubernetes discoveries, Eureka, auto-detection and the interface restriction. The
 * constructor hands that config to HazelcastCluster before calling init.
 */
package com.norsalor.bridgegate.cluster.standalone;

import com.hazelcast.config.AutoDetectionConfig;
import com.hazelcast.config.AwsConfig;
import com.hazelcast.config.AzureConfig;
import com.hazelcast.config.Config;
import com.hazelcast.config.EurekaConfig;
import com.hazelcast.config.GcpConfig;
import com.hazelcast.config.InterfacesConfig;
import com.hazelcast.config.JoinConfig;
import com.hazelcast.config.KubernetesConfig;
import com.hazelcast.config.MulticastConfig;
import com.hazelcast.config.NetworkConfig;
import com.hazelcast.config.TcpIpConfig;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.cluster.hazelcast.HazelcastCluster;

import java.util.UUID;

public class StandaloneCluster extends HazelcastCluster implements Cluster {
    public StandaloneCluster() {
        // init runs only after the superclass has been built from this config.
        super(getClusterConfig());
        init();
    }

    public static Config getClusterConfig() {
        Config config = new Config();

        // A random suffix gives each call a distinct instance name, so several standalone
        // instances in one JVM never share a name.
        String name = UUID.randomUUID().toString();
        config.setInstanceName("bridgegate-" + name);
        // Hazelcast resolves classes through the controller's class loader, so application types
        // held in maps can be loaded.
        config.setClassLoader(BridgeGateController.getInstance().getClass().getClassLoader());

        MulticastConfig multicast = new MulticastConfig();
        multicast.setEnabled(false);
        TcpIpConfig tcpip = new TcpIpConfig();
        tcpip.setEnabled(false);
        AwsConfig aws = new AwsConfig();
        aws.setEnabled(false);
        GcpConfig gcpConfig = new GcpConfig();
        gcpConfig.setEnabled(false);
        AzureConfig azureConfig = new AzureConfig();
        azureConfig.setEnabled(false);
        KubernetesConfig kubernetesConfig = new KubernetesConfig();
        kubernetesConfig.setEnabled(false);
        EurekaConfig eurekaConfig = new EurekaConfig();
        eurekaConfig.setEnabled(false);
        AutoDetectionConfig autoDetectionConfig = new AutoDetectionConfig();
        autoDetectionConfig.setEnabled(false);

        // Each disabled setting is installed on a new JoinConfig, which then replaces the
        // network's join settings.
        JoinConfig join = new JoinConfig();
        join.setMulticastConfig(multicast);
        join.setTcpIpConfig(tcpip);
        join.setAwsConfig(aws);
        join.setGcpConfig(gcpConfig);
        join.setAzureConfig(azureConfig);
        join.setKubernetesConfig(kubernetesConfig);
        join.setEurekaConfig(eurekaConfig);
        join.setAutoDetectionConfig(autoDetectionConfig);

        NetworkConfig network = config.getNetworkConfig();
        InterfacesConfig interfaces = new InterfacesConfig();
        // Disabling the interfaces restriction leaves Hazelcast free to choose which local
        // interface to bind.
        interfaces.setEnabled(false);
        network.setInterfaces(interfaces);
        network.setJoin(join);
        config.setNetworkConfig(network);

        return config;
    }


}
