/*
 * Base for proxies that act on one cluster member, called the target, with the cluster always
 * taken from SystemManager. The target is either given directly or found by matching an alias
 * against the names in the cluster's server load statistics. executeOnCluster and
 * executeOnClusterAsync send a callable to the target. For the local member the callable is handed
 * to ConcurrentUtil.blocking. For a remote member the submission goes through runOnServer and is
 * retried.
 */
package com.norsalor.bridgegate.cluster.proxy;

import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.hazelcast.cluster.Member;
import com.norsalor.bridgegate.BridgeGateController;
import com.norsalor.bridgegate.SystemManager;
import com.norsalor.bridgegate.cluster.Cluster;
import com.norsalor.bridgegate.clustering.ServerLoadStats;
import com.norsalor.bridgegate.data.Either;
import com.norsalor.bridgegate.data.None;
import com.norsalor.bridgegate.data.Option;
import com.norsalor.bridgegate.exceptions.BridgeGateClusterException;
import com.norsalor.util.CallableUtil;
import com.norsalor.util.CollectionUtil;
import com.norsalor.util.ConcurrentUtil;
import com.norsalor.util.log.Log;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public abstract class ClusterProxy
{
    /**
     * The target is assigned once by whichever constructor runs; the alias stays null after the
     * Member constructor until getAlias resolves it.
     */
    private final Member target;
    private String alias;
    public ClusterProxy ( final Member target )
    {
        // A null member is rejected here with NullPointerException, so getTarget never returns
        // null after this constructor.
        Preconditions.checkNotNull(target);
        this.target = target;
    }
    public ClusterProxy ( String alias )
    {
        this.alias = alias;
        final Map<InetSocketAddress, ServerLoadStats> servers = getCluster().getServerLoadStats();
        final Option<Map.Entry<InetSocketAddress, ServerLoadStats>> memberOpt = CollectionUtil.find(servers.entrySet(),
                                                                                                new Predicate<Map.Entry<InetSocketAddress, ServerLoadStats>>()
        {
            @Override
            public boolean apply(Map.Entry<InetSocketAddress, ServerLoadStats> input)
            {
                // The alias must be non-null, because equals is called on it for every server
                // entry.
                return alias.equals(input.getValue().getName());
            }
        });

        // The constructor fails with NoSuchElementException when no server has this name or when
        // the matching server is not active.
        if (!memberOpt.isSome() || !memberOpt.get().getValue().isActive())
            throw new NoSuchElementException("The cluster member named " + alias + " is not currently active");

        this.target = getCluster().getMember(memberOpt.get().getKey()).get();

    }
    protected Cluster getCluster()
    {
        return SystemManager.getCluster();
    }
    public Member getTarget()
    {
        return target;
    }
    public Option<String> getAlias()
    {
        // The alias is looked up lazily from the target's load statistics and cached; the null
        // check is repeated inside the lock so that only the first thread to take it performs the
        // assignment.
        if (alias == null && target != null)
        {
            synchronized(this)
            {
                if (alias == null)
                {
                    alias = SystemManager.getCluster().getServerLoadStats(target).getName();
                }
            }
        }
        return Option.of(alias);
    }
    public <V> V executeOnCluster(Callable<V> callable)
    {
        Log.debug(getClass(), "Running code on cluster member "+ target.toString()+" from "+getCluster().getSelf());
        try
        {
            // This call blocks until the task finishes; interruption or a task failure is rethrown
            // as an unchecked BridgeGateClusterException.
            return executeOnClusterAsync(callable).get();
        }
        catch ( InterruptedException | ExecutionException e )
        {
            throw new BridgeGateClusterException ( "Could not execute on target " + getTarget (), e );
        }
    }
    protected <V> Future<V> executeOnClusterAsync(Callable<V> callable)
    {
        if (getTarget().localMember())
        {
            try
            {
                // Any exception raised while running the callable through ConcurrentUtil.blocking
                // surfaces immediately as BridgeGateClusterException, and no retry is attempted.
                return ConcurrentUtil.blocking(callable);
            }
            catch (Exception e)
            {
                throw new BridgeGateClusterException("Could not execute locally " + getTarget(), e);
            }
        }
        else
        {
            // Only the submission through runOnServer is retried, using the count and sleep from
            // BridgeGateController; a task that fails after it was accepted is not retried. The
            // Right side of the result holds the future and the Left side holds the last
            // exception.
            Either<? extends Exception, Future<V>> result = CallableUtil.retry(BridgeGateController.executeOnClusterRetry, BridgeGateController.executeOnClusterSleep, new Callable<Future<V>>()
            {
                @Override
                public Future<V> call() throws IllegalStateException
                {
                    Log.debug(getClass(), () -> "Executing on remotebox " + getTarget().getSocketAddress().getAddress().getHostAddress());
                    return getCluster().runOnServer(getTarget(), callable);
                }
            });
            if (result.isRight()) return result.getRight();

            Exception e = result.getLeft();
            Log.debug ( getClass (), () -> "executeOnClusterAsync() error: " + e.getMessage(), e );
            throw new BridgeGateClusterException("Could not execute on the cluster: "+e.getMessage(), e);
        }
    }
    protected void executeOnAll(Callable<Void> callable)
    {
        // The futures are discarded, so callers neither wait for completion nor see failures on
        // any member.
        getCluster().runOnServers(getCluster().members(), callable);
    }
    Option<Member> getMemberFromURL(final String serverURL)
    {
        try
        {

            // A scheme is prepended so that URI can split "node1:5701" into host node1 and port
            // 5701.
            return getMemberFromURI(new URI("bridgegate://"+serverURL));
        }
        catch (URISyntaxException e)
        {
            // A malformed string yields None rather than an exception.
            return None.of();
        }
    }
    Option<Member> getMemberFromURI(final URI uri)
    {
        // A URI without a port gives getPort() -1, which the InetSocketAddress constructor rejects
        // with IllegalArgumentException instead of returning None.
        return Option.from(getCluster().getMember(new InetSocketAddress(uri.getHost(), uri.getPort())));
    }
}
